// Stand-in for the Baidu map SDK 2.x (not served): one marker of an ItemizedOverlay.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	static final int ANCHOR_CENTER = 0;
	static final int ANCHOR_BOTTOM_CENTER = 1;

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;
	int anchor = ANCHOR_CENTER;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public Drawable getMarker() {
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
