// Stand-in for the Baidu map SDK 2.x (not served): a list of markers drawn at their points
// (north to south, so lower markers lie on top), with tap hit-testing on the marker bounds.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	protected final MapView mMapView;
	private final List<Item> items = new ArrayList<Item>();
	private Integer[] drawOrder = new Integer[0];
	private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mMapView = mapView;
		pinPaint.setColor(Color.RED);
	}

	public static void boundCenterBottom(OverlayItem item) {
		item.anchor = OverlayItem.ANCHOR_BOTTOM_CENTER;
	}

	public void addItem(Item item) {
		items.add(item);
		sortDrawOrder();
	}

	public boolean removeAll() {
		items.clear();
		sortDrawOrder();
		return true;
	}

	public Item getItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	private void sortDrawOrder() {
		Integer[] order = new Integer[items.size()];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		java.util.Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Integer.compare(items.get(b).getPoint().getLatitudeE6(),
						items.get(a).getPoint().getLatitudeE6());
			}
		});
		drawOrder = order;
	}

	/** The index of the item drawn in the i-th place. */
	protected int getIndexToDraw(int i) {
		return drawOrder[i];
	}

	private Rect markerBounds(OverlayItem item, Point at) {
		Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
		int size = (int) (24 * ScreenInfo.density);
		int w = d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : size;
		int h = d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : size;
		if (item.anchor == OverlayItem.ANCHOR_BOTTOM_CENTER)
			return new Rect(at.x - w / 2, at.y - h, at.x - w / 2 + w, at.y);
		return new Rect(at.x - w / 2, at.y - h / 2, at.x - w / 2 + w, at.y - h / 2 + h);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			OverlayItem item = items.get(getIndexToDraw(i));
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			if (p == null)
				continue;
			Rect r = markerBounds(item, p);
			Drawable d = item.getMarker() != null ? item.getMarker() : defaultMarker;
			if (d != null) {
				d.setBounds(r);
				d.draw(canvas);
			} else {
				canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 3f, pinPaint);
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point at = mapView.getProjection().toPixels(p, null);
		if (at == null)
			return false;
		List<Integer> topFirst = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++)
			topFirst.add(getIndexToDraw(i));
		Collections.reverse(topFirst);
		for (int index : topFirst) {
			OverlayItem item = items.get(index);
			Point ip = mapView.getProjection().toPixels(item.getPoint(), null);
			if (ip != null && markerBounds(item, ip).contains(at.x, at.y))
				return onTap(index);
		}
		return false;
	}

	/** A tap on the item at index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}
}
