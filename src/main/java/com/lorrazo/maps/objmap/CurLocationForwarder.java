/*
 * Relays location events from the location overlay to a MapActivityHelper. Each found or updated
 * fix is copied into the helper's curLocationGeoPoint. A found fix also moves the map when
 * animateToMyLoc is set. Every event is then passed on to onLocationFoundEvt when it is set.
 */
package com.lorrazo.maps.objmap;

import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMyLocationHelper;

class CurLocationForwarder implements NmapMyLocationHelper.OnNmapCurLocationEvent {
	private MapActivityHelper helper;
	CurLocationForwarder(MapActivityHelper h) {
		helper = h;
	}
	@Override
	public void onLocationFound(NmapGeoPoint latLng) {
		helper.curLocationGeoPoint = new NmapGeoPoint(latLng.getLon(),latLng.getLat());
		if (helper.animateToMyLoc) {
			helper.mMapView.nmapAnimateTo(helper.curLocationGeoPoint);
			// This only raises the zoom, so a view already closer than defaultZoomLevel keeps its
			// level.
			if (helper.mMapView.getNmapZoomLevel() < helper.defaultZoomLevel)
				helper.mMapView.setNmapZoomLevel(helper.defaultZoomLevel);
		}
		if (helper.onLocationFoundEvt != null)
			helper.onLocationFoundEvt.onLocationFound(latLng);
	}
	@Override
	public void onLocationNotFound() {
		if (helper.onLocationFoundEvt != null)
			helper.onLocationFoundEvt.onLocationNotFound();
	}
	@Override
	public void onLocationUpdate(NmapGeoPoint latLng) {
		helper.curLocationGeoPoint = new NmapGeoPoint(latLng.getLon(),latLng.getLat());
		if (helper.onLocationFoundEvt != null)
			helper.onLocationFoundEvt.onLocationUpdate(latLng);
	}
}
