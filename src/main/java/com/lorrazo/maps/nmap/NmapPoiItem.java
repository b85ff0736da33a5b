/*
 * Holds one place for a POI overlay as plain properties. Nothing is checked or derived, so any
 * field stays null until a caller sets it. The public clickURL and udata fields carry a caller's
 * own link and payload.
 */
package com.lorrazo.maps.nmap;

import android.graphics.drawable.Drawable;

/**
 * One place shown by an NmapPoiOverlay: its id, name, subtitle, phone, type code, map point and
 * marker (null: the overlay's default marker).
 */
public class NmapPoiItem {
	private String poiId;
	private String name;
	private String subTitle;
	private String tel;
	private String typeCode;
	/**
	 * MapFastJumpHelper reads this point without a null check, so every item handed to it must
	 * have one set.
	 */
	private NmapGeoPoint location;
	private Drawable mark;
	public String clickURL;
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

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public NmapGeoPoint getLocation() {
		return location;
	}

	public void setLocation(NmapGeoPoint location) {
		this.location = location;
	}

	public Drawable getMark() {
		return mark;
	}

	public void setMark(Drawable mark) {
		this.mark = mark;
	}
}
