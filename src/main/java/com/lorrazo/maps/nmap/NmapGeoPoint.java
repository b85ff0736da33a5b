package com.lorrazo.maps.nmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * A map point of the app's map layer, built longitude first (the SDK's GeoPoint takes latitude
 * first). Values are kept in degrees x 1e6; udata carries what the point came with (the
 * BDLocation of a location fix).
 */
public class NmapGeoPoint extends GeoPoint {
	public Object udata;

	public NmapGeoPoint(int lonE6, int latE6) {
		// The SDK constructor is latitude first, so the arguments swap here.
		super(latE6, lonE6);
	}

	public NmapGeoPoint(double lon, double lat) {
		super(toE6(lat), toE6(lon));
	}

	private static int toE6(double v) {
		// NaN or infinite becomes 0. For example, 116.4041 becomes 116404100. A huge finite value
		// clamps to Integer.MAX_VALUE, which isValid rejects as over 180.
		return Double.isNaN(v) || Double.isInfinite(v) ? 0 : (int) Math.round(v * 1e6);
	}

	public double getLon() {
		return getLongitudeE6() / 1e6;
	}

	public double getLat() {
		return getLatitudeE6() / 1e6;
	}

	public int getNmapLonE6() {
		return getLongitudeE6();
	}

	public int getNmapLatE6() {
		return getLatitudeE6();
	}

	public boolean isValid() {
		return isValidGeoPoint(getLon(), getLat());
	}

	/**
	 * Finite, within ±180 / ±90, and not 0,0 (what an empty coordinate field turns into).
	 */
	public static boolean isValidGeoPoint(double lon, double lat) {
		if (Double.isNaN(lon) || Double.isNaN(lat) || Double.isInfinite(lon) || Double.isInfinite(lat))
			return false;
		if (Math.abs(lon) > 180 || Math.abs(lat) > 90)
			return false;
		// Only both being zero is rejected; a point on the equator or the prime meridian alone
		// passes.
		return lon != 0 || lat != 0;
	}
}
