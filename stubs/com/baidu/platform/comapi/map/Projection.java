// Stand-in for the Baidu map SDK 2.x (not served): converts between screen pixels and
// geographic points of a map view.
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint in, Point out);

	float metersToEquatorPixels(float meters);
}
