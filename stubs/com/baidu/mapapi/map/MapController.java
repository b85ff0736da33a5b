// Stand-in for the Baidu map SDK 2.x (not served): moves and zooms a MapView (levels 3-19).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comjni.map.basemap.BaseMap;

public class MapController {
	private final MapView mapView;
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	private BaseMap baseMap() {
		return mapView.getEngineView().getMapController().getBaseMap();
	}

	/** Whether taps on the base map's place labels are reported (MKMapViewListener.onClickMapPoi). */
	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	boolean isClickEnabled() {
		return clickEnabled;
	}

	/** Sets the zoom level, kept within 3..19. */
	public float setZoom(float level) {
		baseMap().setLevel(level);
		mapView.refresh();
		return baseMap().getLevel();
	}

	public boolean zoomIn() {
		if (baseMap().getLevel() >= BaseMap.MAX_LEVEL)
			return false;
		setZoom(baseMap().getLevel() + 1);
		return true;
	}

	public boolean zoomOut() {
		if (baseMap().getLevel() <= BaseMap.MIN_LEVEL)
			return false;
		setZoom(baseMap().getLevel() - 1);
		return true;
	}

	public void setCenter(GeoPoint point) {
		if (point == null)
			return;
		baseMap().setCenter(point.getLongitudeE6(), point.getLatitudeE6());
		mapView.refresh();
	}

	/** Moves the centre to the point, then reports onMapAnimationFinish. */
	public void animateTo(GeoPoint point) {
		if (point == null)
			return;
		setCenter(point);
		mapView.post(new Runnable() {
			@Override
			public void run() {
				mapView.fireAnimationFinish();
			}
		});
	}
}
