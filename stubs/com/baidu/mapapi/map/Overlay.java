// Stand-in for the Baidu map SDK 2.x (not served): something a MapView draws over its map, in
// the order of MapView.getOverlays(), and offers taps to.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	protected abstract void draw(Canvas canvas, MapView mapView);

	/** A tap on the map at p; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
