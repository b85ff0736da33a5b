package com.lorrazo.maps.nmap;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's map view on the Baidu map: zoom and centre in NmapGeoPoints, the overlays of the
 * app's map layer, popups pinned to map points, and the last touch position (for long-press
 * selection).
 */
public class NmapMapView extends MapView {
	private final List<View> popupViews = new ArrayList<View>();
	private final Point lastTouchPoint = new Point();

	public NmapMapView(Context context) {
		super(context);
	}

	public NmapMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static int getDefaultZoomLevel() {
		return 15;
	}

	public int getNmapZoomLevel() {
		// Rounded to the nearest whole level.
		return Math.round(getZoomLevel());
	}

	public void setNmapZoomLevel(int zoomLevel) {
		getController().setZoom(zoomLevel);
	}

	public int getNmapMaxZoomLevel() {
		return getMaxZoomLevel();
	}

	public int getNmapMinZoomLevel() {
		return getMinZoomLevel();
	}

	public void setNmapCenter(NmapGeoPoint center) {
		getController().setCenter(center);
	}

	public NmapGeoPoint getNmapCenter() {
		GeoPoint c = getMapCenter();
		// A null centre gives null.
		return c == null ? null : new NmapGeoPoint(c.getLongitudeE6(), c.getLatitudeE6());
	}

	public void nmapAnimateTo(NmapGeoPoint point) {
		getController().animateTo(point);
	}

	public void nmapZoomOut() {
		getController().zoomOut();
	}

	public void nmapAddOverlay(Overlay overlay) {
		// The check keeps an overlay from being listed, and drawn, twice.
		if (!getOverlays().contains(overlay))
			getOverlays().add(overlay);
		// Redraws at once, so the change shows without waiting for the next map move.
		refresh();
	}

	public void nmapRemoveOverlay(Overlay overlay) {
		getOverlays().remove(overlay);
		refresh();
	}

	/** Called on every resume, so the overlay is added only once. */
	public void nmapAddMyLocation(MyLocationOverlay overlay) {
		nmapAddOverlay(overlay);
	}

	/** Removes every overlay but the my-location one, and the popups. */
	public void nmapClearPoiOverlays() {
		// Iterates a copy, because removing from the list being iterated would throw
		// ConcurrentModificationException.
		for (Overlay ov : new ArrayList<Overlay>(getOverlays())) {
			if (!(ov instanceof MyLocationOverlay))
				getOverlays().remove(ov);
		}
		nmapRemoveAllViews();
		refresh();
	}

	/** Shows a popup whose bottom centre stays on the map point. */
	public void nmapAddView(String title, View popup, NmapGeoPoint at) {
		if (popup == null)
			return;
		// A view that has a parent cannot be added again, so it is detached first; this also moves
		// a popup already on this map.
		if (popup.getParent() instanceof ViewGroup)
			((ViewGroup) popup.getParent()).removeView(popup);
		popup.setContentDescription(title);
		addView(popup, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, at, MapView.LayoutParams.BOTTOM_CENTER));
		// Only tracked popups are removed by nmapRemoveAllViews; the map's other children stay.
		if (!popupViews.contains(popup))
			popupViews.add(popup);
		refresh();
	}

	public void nmapRemoveView(View popup) {
		// A view not added through nmapAddView is ignored.
		if (popupViews.remove(popup))
			removeView(popup);
	}

	public void nmapRemoveAllViews() {
		// Copied, because nmapRemoveView shrinks popupViews.
		for (View v : new ArrayList<View>(popupViews))
			nmapRemoveView(v);
	}

	public NmapGeoPoint nmapPixelsToGeoPoint(int x, int y) {
		GeoPoint gp = getProjection().fromPixels(x, y);
		return gp == null ? null : new NmapGeoPoint(gp.getLongitudeE6(), gp.getLatitudeE6());
	}

	public Point getLastTouchPoint() {
		// A copy, so callers cannot change the stored point.
		return new Point(lastTouchPoint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Set for every action, including moves and lifts, in this view's own pixels.
		lastTouchPoint.set((int) ev.getX(), (int) ev.getY());
		return super.dispatchTouchEvent(ev);
	}

	/** The map holds no tiles or threads to release when its activity stops. */
	public void onStop() {
	}
}
