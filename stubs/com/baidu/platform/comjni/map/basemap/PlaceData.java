// Stand-in for the Baidu map SDK 2.x (not served): the engine's offline place data. There is
// no map server here, so searches, geocoding and the district of a location fix are answered
// from this small list (Baidu BD-09 coordinates, degrees x 1e6).
package com.baidu.platform.comjni.map.basemap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlaceData {
	public static class Place {
		public final String uid, name, address, province, city, district, street, phone;
		public final int latE6, lonE6;

		Place(String uid, String name, String address, String province, String city,
				String district, String street, String phone, int latE6, int lonE6) {
			this.uid = uid;
			this.name = name;
			this.address = address;
			this.province = province;
			this.city = city;
			this.district = district;
			this.street = street;
			this.phone = phone;
			this.latE6 = latE6;
			this.lonE6 = lonE6;
		}
	}

	private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
			new Place("p001", "北京首都国际机场", "北京市顺义区首都机场路", "北京市", "北京市", "顺义区", "首都机场路", "010-96158", 40086928, 116615416),
			new Place("p002", "天安门", "北京市东城区东长安街", "北京市", "北京市", "东城区", "东长安街", "", 39916443, 116410117),
			new Place("p003", "上海浦东国际机场", "上海市浦东新区启航路900号", "上海市", "上海市", "浦东新区", "启航路", "021-96990", 31148474, 121819007),
			new Place("p004", "上海虹桥国际机场", "上海市长宁区虹桥路2550号", "上海市", "上海市", "长宁区", "虹桥路", "021-96990", 31202140, 121347312),
			new Place("p005", "东方明珠", "上海市浦东新区世纪大道1号", "上海市", "上海市", "浦东新区", "世纪大道", "", 31243335, 121510842),
			new Place("p006", "广州白云国际机场", "广东省广州市白云区机场路", "广东省", "广州市", "白云区", "机场路", "020-96158", 23395941, 113310660),
			new Place("p007", "广州塔", "广东省广州市海珠区阅江西路222号", "广东省", "广州市", "海珠区", "阅江西路", "", 23109504, 113336477),
			new Place("p008", "深圳宝安国际机场", "广东省深圳市宝安区机场道", "广东省", "深圳市", "宝安区", "机场道", "", 22642046, 113822317),
			new Place("p009", "香港国际机场", "香港离岛区赤鱲角机场路", "香港特别行政区", "香港", "离岛区", "机场路", "", 22310751, 113929874),
			new Place("p010", "成都双流国际机场", "四川省成都市双流区机场路", "四川省", "成都市", "双流区", "机场路", "", 30581750, 103955709),
			new Place("p011", "珠海金湾机场", "广东省珠海市金湾区机场路", "广东省", "珠海市", "金湾区", "机场路", "", 22010027, 113387914),
			new Place("p012", "拱北口岸", "广东省珠海市香洲区迎宾南路", "广东省", "珠海市", "香洲区", "迎宾南路", "", 22218662, 113561218),
			new Place("p013", "珠海市人民政府", "广东省珠海市香洲区人民东路", "广东省", "珠海市", "香洲区", "人民东路", "", 22273644, 113588298)));

	public static List<Place> all() {
		return PLACES;
	}

	private static String cityKey(String city) {
		if (city == null)
			return "";
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	private static boolean inCity(Place p, String city) {
		String c = cityKey(city);
		return c.length() == 0 || cityKey(p.city).equals(c) || p.province.startsWith(c);
	}

	/** Places of the city (any city when empty) whose name or address holds the key. */
	public static List<Place> search(String city, String key) {
		List<Place> found = new ArrayList<Place>();
		if (key == null || key.trim().length() == 0)
			return found;
		key = key.trim();
		for (Place p : PLACES) {
			if (inCity(p, city) && (p.name.contains(key) || p.address.contains(key)))
				found.add(p);
		}
		return found;
	}

	/** The place an address names: its name or address holds the text, or the text holds its name. */
	public static Place geocode(String address, String city) {
		if (address == null || address.trim().length() == 0)
			return null;
		address = address.trim();
		for (Place p : PLACES) {
			if (inCity(p, city) && (p.name.contains(address) || p.address.contains(address)
					|| address.contains(p.name) || address.contains(p.address)))
				return p;
		}
		return null;
	}

	/** The nearest place within maxMeters, or null. */
	public static Place nearest(int latE6, int lonE6, double maxMeters) {
		Place best = null;
		double bestD = maxMeters;
		for (Place p : PLACES) {
			double d = distanceMeters(latE6, lonE6, p.latE6, p.lonE6);
			if (d <= bestD) {
				best = p;
				bestD = d;
			}
		}
		return best;
	}

	/** Great-circle distance in metres between two points in degrees x 1e6. */
	public static double distanceMeters(int lat1E6, int lon1E6, int lat2E6, int lon2E6) {
		double lat1 = Math.toRadians(lat1E6 / 1e6), lat2 = Math.toRadians(lat2E6 / 1e6);
		double dLat = lat2 - lat1, dLon = Math.toRadians((lon2E6 - lon1E6) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
