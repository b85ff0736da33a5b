package com.lorrazo.maps.nmap;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Follows the device's position with the Baidu location client, in map (bd09ll) coordinates.
 * The first fix after nmapStartLoc goes to onLocationFound, later ones to onLocationUpdate, each
 * as an NmapGeoPoint whose udata is the BDLocation; when no fix can be had, onLocationNotFound
 * is called once and locating stops. Events come on the main thread; start and stop may be
 * called again, and from inside an event.
 */
public class NmapMyLocationHelper {
	public interface OnNmapCurLocationEvent {
		void onLocationFound(NmapGeoPoint location);

		void onLocationUpdate(NmapGeoPoint location);

		void onLocationNotFound();
	}

	/** milliseconds between fixes while locating */
	public static final int SCAN_SPAN = 5000;

	protected Context context;
	protected OnNmapCurLocationEvent event;
	protected String prodName;
	private LocationClient client;
	private boolean started;
	private boolean found;

	private final BDLocationListener listener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix delivered after nmapStopLoc is dropped.
			if (!started)
				return;
			// Only GPS and network fixes count; any other type, or null, stops locating and
			// reports not found once.
			if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
					&& location.getLocType() != BDLocation.TypeNetWorkLocation)) {
				// Stopped before the event, so the event may call nmapStartLoc again.
				nmapStopLoc();
				if (event != null)
					event.onLocationNotFound();
				return;
			}
			NmapGeoPoint p = new NmapGeoPoint(location.getLongitude(), location.getLatitude());
			p.udata = location;
			boolean first = !found;
			// Set before the event, so a stop and start from inside it makes the next fix a first
			// again.
			found = true;
			if (event == null)
				return;
			if (first)
				event.onLocationFound(p);
			else
				event.onLocationUpdate(p);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	public NmapMyLocationHelper(Context context, OnNmapCurLocationEvent event, String prodName) {
		this.context = context;
		this.event = event;
		this.prodName = prodName;
	}

	public void nmapStartLoc() {
		if (started)
			return;
		started = true;
		found = false;
		// The client is built and the listener registered once, then reused on every restart.
		if (client == null) {
			client = new LocationClient(context);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setAddrType("all");
			option.setProdName(prodName);
			// SCAN_SPAN 5000 ms, so about one fix every 5 seconds.
			option.setScanSpan(SCAN_SPAN);
			client.setLocOption(option);
			client.registerLocationListener(listener);
		}
		client.start();
	}

	public void nmapStopLoc() {
		if (!started)
			return;
		started = false;
		if (client != null)
			client.stop();
	}
}
