// Stand-in for the Baidu map SDK 2.x (not served): the answer to a geocode (type 0: address to
// point) or a reverse geocode (type 1: point to address, with the places near it).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKAddrInfo {
	public int type;
	public GeoPoint geoPt;
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
	public ArrayList<MKPoiInfo> poiList;
}
