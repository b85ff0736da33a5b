// Stand-in for the Baidu location SDK (not served): one location fix. getLocType() is 61 for a
// GPS fix, 161 for a network fix and 62 when no fix could be had (then the position is 0,0).
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeCriteriaException = 62;

	int locType = TypeCriteriaException;
	double latitude, longitude;
	float radius, direction;
	String coorType;
	String province, city, district, addrStr;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Direction of travel in degrees. */
	public float getDerect() {
		return direction;
	}

	public String getCoorType() {
		return coorType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/** The district, when the client was asked for addresses (setAddrType("all")) and one is known. */
	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
