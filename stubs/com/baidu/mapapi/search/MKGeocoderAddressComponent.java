// Stand-in for the Baidu map SDK 2.x (not served): the parts of a geocoded address.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
	public String street;
}
