package com.lorrazo.maps.nmap;

/**
 * An overlay of the app's map layer that can put itself on, take itself off and redraw an
 * NmapMapView.
 */
public interface NmapOverlay {
	/**
	 * Each call is given the map view it acts on.
	 */
	void nmapAddToMap(NmapMapView mapView);

	void nmapRemoveFromMap(NmapMapView mapView);

	void nmapOnRefreshMap(NmapMapView mapView);
}
