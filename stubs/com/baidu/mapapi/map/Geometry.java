// Stand-in for the Baidu map SDK 2.x (not served): the shape of a Graphic (a polyline).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {
	GeoPoint[] polyLine = new GeoPoint[0];

	public void setPolyLine(GeoPoint[] points) {
		polyLine = points != null ? points.clone() : new GeoPoint[0];
	}
}
