// Stand-in for the Baidu location SDK (not served): gets the device's position from Android's
// LocationManager (the last fix of the GPS provider when GPS is asked for, else of the network
// provider) or, when the device has none, the position set for the run with the system
// property map.location="lon,lat" (WGS-84). Fixes reach the listeners on the main thread: one
// per start(), or one every scan span. The address parts come from the map engine's own place
// list (the nearest known place within 50 km).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comjni.map.basemap.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String RUN_LOCATION_PROPERTY = "map.location";
	private static final double AREA_METERS = 50000;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation loc = locateNow();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(loc);
			if (option.scanSpan >= 1000 && started)
				main.postDelayed(this, option.scanSpan);
			else
				started = false;
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		main.post(locate);
	}

	public void stop() {
		started = false;
		main.removeCallbacks(locate);
	}

	public boolean isStarted() {
		return started;
	}

	private Location deviceFix() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null)
			return null;
		String[] providers = option.openGps
				? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
				: new String[] {LocationManager.NETWORK_PROVIDER};
		for (String provider : providers) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return l;
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for, or no such, provider
			}
		}
		return null;
	}

	private static Location runFix() {
		String s = System.getProperty(RUN_LOCATION_PROPERTY);
		if (s == null)
			return null;
		String[] parts = s.split(",");
		if (parts.length < 2)
			return null;
		try {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLongitude(Double.parseDouble(parts[0].trim()));
			l.setLatitude(Double.parseDouble(parts[1].trim()));
			l.setAccuracy(30);
			return l;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private BDLocation locateNow() {
		BDLocation loc = new BDLocation();
		loc.coorType = option.coorType;
		Location fix = deviceFix();
		if (fix == null)
			fix = runFix();
		if (fix == null)
			return loc;
		loc.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		GeoPoint wgs = new GeoPoint((int) Math.round(fix.getLatitude() * 1e6), (int) Math.round(fix.getLongitude() * 1e6));
		GeoPoint bd = CoordinateConvert.fromWgs84ToBaidu(wgs);
		if ("bd09ll".equals(option.coorType)) {
			loc.latitude = bd.getLatitudeE6() / 1e6;
			loc.longitude = bd.getLongitudeE6() / 1e6;
		} else {
			loc.latitude = fix.getLatitude();
			loc.longitude = fix.getLongitude();
		}
		loc.radius = fix.hasAccuracy() ? fix.getAccuracy() : 0;
		loc.direction = fix.hasBearing() ? fix.getBearing() : 0;
		if ("all".equals(option.addrType)) {
			PlaceData.Place place = PlaceData.nearest(bd.getLatitudeE6(), bd.getLongitudeE6(), AREA_METERS);
			if (place != null) {
				loc.province = place.province;
				loc.city = place.city;
				loc.district = place.district;
				loc.addrStr = (place.province.equals(place.city) ? "" : place.province) + place.city + place.district;
			}
		}
		return loc;
	}
}
