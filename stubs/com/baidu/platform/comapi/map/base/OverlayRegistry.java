// Stand-in for the Baidu map SDK 2.x (not served): the layers that a map view's engine draws
// on top of the view's own overlays (the compass tip).
package com.baidu.platform.comapi.map.base;

import java.util.ArrayList;
import java.util.List;

public class OverlayRegistry {
	private final List<MapLayer> layers = new ArrayList<MapLayer>();

	public void register(MapLayer layer) {
		if (!layers.contains(layer))
			layers.add(layer);
	}

	public void unregister(MapLayer layer) {
		layers.remove(layer);
	}

	public List<MapLayer> getLayers() {
		return layers;
	}
}
