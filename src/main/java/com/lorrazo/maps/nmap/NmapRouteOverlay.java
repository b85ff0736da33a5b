/*
 * Draws an NmapRoute's MKRoute with Baidu RouteOverlay and carries out the NmapOverlay add,
 * refresh and remove calls on an NmapMapView. It keeps the wrapper so callers can get it back
 * through getNmapRoute.
 */
package com.lorrazo.maps.nmap;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.map.RouteOverlay;

public class NmapRouteOverlay extends RouteOverlay implements NmapOverlay{

	protected NmapRoute route;
	public NmapRouteOverlay(Context context, NmapMapView mapView, NmapRoute nmapRoute) {
		// The context must be an Activity, or the cast throws ClassCastException.
		super((Activity)context, mapView);
		route=nmapRoute;
		this.setData(nmapRoute.getRoute());
	}

	@Override
	public void nmapAddToMap(NmapMapView mapView) {
		mapView.nmapAddOverlay(this);
	}

	@Override
	public void nmapOnRefreshMap(NmapMapView mapView) {
		mapView.refresh();
	}

	@Override
	public void nmapRemoveFromMap(NmapMapView mapView) {
		mapView.nmapRemoveOverlay(this);
		mapView.refresh();
	}

	public NmapRoute getNmapRoute() {
		return route;
	}

}
