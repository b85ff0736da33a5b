// Stand-in for the Baidu map SDK 2.x (not served): a layer that a map view draws over its base
// map, bound to an engine layer id.
package com.baidu.platform.comapi.map.base;

import android.graphics.Canvas;

public abstract class MapLayer {
	public int mLayerID;

	/** Draws the layer; called only while its engine layer is visible. */
	public abstract void draw(Canvas canvas, MapViewBase view);
}
