// Stand-in for the Baidu map SDK 2.x (not served): converts points to Baidu's BD-09
// coordinates from GCJ-02 (China's published map datum) and from WGS-84 (GPS), with the
// public conversion formulas.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	public static GeoPoint fromGcjToBaidu(GeoPoint gcj) {
		if (gcj == null)
			return null;
		double[] bd = gcjToBd(gcj.getLongitudeE6() / 1e6, gcj.getLatitudeE6() / 1e6);
		return new GeoPoint((int) Math.round(bd[1] * 1e6), (int) Math.round(bd[0] * 1e6));
	}

	public static GeoPoint fromWgs84ToBaidu(GeoPoint wgs) {
		if (wgs == null)
			return null;
		double[] gcj = wgsToGcj(wgs.getLongitudeE6() / 1e6, wgs.getLatitudeE6() / 1e6);
		double[] bd = gcjToBd(gcj[0], gcj[1]);
		return new GeoPoint((int) Math.round(bd[1] * 1e6), (int) Math.round(bd[0] * 1e6));
	}

	private static double[] gcjToBd(double lon, double lat) {
		double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
		return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
	}

	private static double[] wgsToGcj(double lon, double lat) {
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] {lon + dLon, lat + dLat};
	}

	private static double transformLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double transformLon(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}
}
