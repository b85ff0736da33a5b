// Stand-in for the Baidu map SDK 2.x (not served): the engine-side controller of a map view,
// holding its BaseMap and the ids of the layers added through it.
package com.baidu.platform.comapi.map.base;

import com.baidu.platform.comjni.map.basemap.BaseMap;

public class MapController {
	public enum Mode {
		DEFAULT
	}

	public int poiLayerId;
	private final BaseMap baseMap;
	private Mode mode = Mode.DEFAULT;

	public MapController(BaseMap baseMap) {
		this.baseMap = baseMap;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public BaseMap getBaseMap() {
		return baseMap;
	}

	/** Adds a visible, enabled layer to the engine; 0 when the engine is gone. */
	public int addLayer(String name) {
		if (baseMap == null)
			return 0;
		int id = baseMap.addLayer(0, 0, name);
		baseMap.setLayerVisible(id, true);
		baseMap.setLayerEnabled(id, true);
		return id;
	}

	public double getMetersPerPixel() {
		return baseMap.getMetersPerPixel();
	}
}
