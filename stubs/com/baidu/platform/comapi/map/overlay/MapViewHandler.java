// Stand-in for the Baidu map SDK 2.x (not served): the touch handler of the overlay map view.
package com.baidu.platform.comapi.map.overlay;

import com.baidu.platform.comapi.map.base.MapEventHandler;

public class MapViewHandler extends MapEventHandler {
	public MapViewHandler(MapOverlayView view) {
		super(view);
	}
}
