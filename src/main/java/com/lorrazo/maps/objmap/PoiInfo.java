package com.lorrazo.maps.objmap;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.maps.nmap.NmapGeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A place to show on a map screen: x is the longitude and y the latitude, in degrees as text;
 * distance is in metres (0: unknown).
 */
public class PoiInfo {
	private String poiId;
	private String name;
	private String address;
	private String phone;
	private String typeCode;
	private String x;
	private String y;
	private int icon;
	private double distance;
	public String clickUrl;
	public Object udata;

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * phone is set only by convertMapListToPois.
	 */
	public String getPhone() {
		return phone;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * distance is set only by convertMapListToPois.
	 */
	public double getDistance() {
		return distance;
	}

	public NmapGeoPoint getLocation() {
		// Parsed again on every call; x is the longitude and goes first.
		return new NmapGeoPoint(TypeUtil.ObjectToDouble(x), TypeUtil.ObjectToDouble(y));
	}

	private static String valueOf(Map<?, ?> m, String key, String rowKey) {
		Object v = m.get(key);
		// The property key wins; the row key is used only when it is absent or maps to null.
		if (v == null)
			v = m.get(rowKey);
		return v == null ? null : TypeUtil.ObjectToString(v);
	}

	/**
	 * Maps keyed by the property names (poiId, name, address, phone, typeCode, x, y, distance,
	 * clickUrl) or, as in data rows, by ID, 名称, 地址, 电话, 类型, 经度, 纬度, 距离, 链接. Entries that
	 * are not maps are skipped.
	 */
	public static List<PoiInfo> convertMapListToPois(List<?> mapList) {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		// A null list gives an empty list, never null.
		if (mapList == null)
			return pois;
		for (Object o : mapList) {
			// Null entries are skipped too.
			if (!(o instanceof Map))
				continue;
			Map<?, ?> m = (Map<?, ?>) o;
			PoiInfo poi = new PoiInfo();
			poi.poiId = valueOf(m, "poiId", "ID");
			poi.name = valueOf(m, "name", "名称");
			poi.address = valueOf(m, "address", "地址");
			poi.phone = valueOf(m, "phone", "电话");
			poi.typeCode = valueOf(m, "typeCode", "类型");
			poi.x = valueOf(m, "x", "经度");
			poi.y = valueOf(m, "y", "纬度");
			String distance = valueOf(m, "distance", "距离");
			// A missing or empty distance is 0, meaning unknown.
			poi.distance = distance == null || distance.length() == 0 ? 0 : TypeUtil.ObjectToDouble(distance);
			poi.clickUrl = valueOf(m, "clickUrl", "链接");
			pois.add(poi);
		}
		return pois;
	}
}
