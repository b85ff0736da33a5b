// Stand-in for the Baidu map SDK 2.x (not served): searches. There is no Baidu server here, so
// it answers from the engine's own small place list (PlaceData): POI search by city and key,
// geocoding of a place's name or address, reverse geocoding to the nearest place's address,
// and driving routes as the straight line between the two points. Results reach the listener
// later on the main thread, as from the real service. Errors: 2 bad arguments, 4 no
// BMapManager, 100 nothing found.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comjni.map.basemap.PlaceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MKSearch {
	public static final int ERROR_PARAMS = 2;
	public static final int ERROR_NO_MANAGER = 4;
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	/** type of onGetPoiResult for a city search */
	public static final int TYPE_POI_LIST = 11;
	/** places within this distance are "near" a reverse-geocoded point */
	private static final double NEAR_METERS = 1000;
	/** beyond this distance from every known place a point has no address */
	private static final double AREA_METERS = 50000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private BMapManager manager;
	private MKSearchListener listener;
	private int drivingPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null && listener != null;
	}

	private int errorOf(boolean badArgs) {
		if (manager == null)
			return ERROR_NO_MANAGER;
		return badArgs ? ERROR_PARAMS : 0;
	}

	private static MKPoiInfo poiOf(PlaceData.Place p) {
		MKPoiInfo info = new MKPoiInfo();
		info.uid = p.uid;
		info.name = p.name;
		info.address = p.address;
		info.city = p.city;
		info.phoneNum = p.phone;
		info.ePoiType = 0;
		info.pt = new GeoPoint(p.latE6, p.lonE6);
		return info;
	}

	public int poiSearchInCity(String city, String key) {
		if (listener == null)
			return -1;
		final int error = errorOf(key == null || key.trim().length() == 0);
		final List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		if (error == 0)
			for (PlaceData.Place p : PlaceData.search(city, key))
				pois.add(poiOf(p));
		final MKSearchListener l = listener;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (error != 0)
					l.onGetPoiResult(null, TYPE_POI_LIST, error);
				else if (pois.isEmpty())
					l.onGetPoiResult(null, TYPE_POI_LIST, ERROR_RESULT_NOT_FOUND);
				else
					l.onGetPoiResult(new MKPoiResult(pois), TYPE_POI_LIST, 0);
			}
		});
		return 0;
	}

	public int geocode(String address, String city) {
		if (listener == null)
			return -1;
		final int error = errorOf(address == null || address.trim().length() == 0);
		PlaceData.Place place = error == 0 ? PlaceData.geocode(address, city) : null;
		final MKAddrInfo info = place == null ? null : addrInfo(0, new GeoPoint(place.latE6, place.lonE6), place, true);
		final MKSearchListener l = listener;
		main.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, error != 0 ? error : info == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	public int reverseGeocode(GeoPoint point) {
		if (listener == null)
			return -1;
		final int error = errorOf(point == null);
		MKAddrInfo found = null;
		if (error == 0) {
			PlaceData.Place place = PlaceData.nearest(point.getLatitudeE6(), point.getLongitudeE6(), AREA_METERS);
			if (place != null) {
				boolean near = PlaceData.distanceMeters(point.getLatitudeE6(), point.getLongitudeE6(),
						place.latE6, place.lonE6) <= NEAR_METERS;
				found = addrInfo(1, new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6()), place, near);
			}
		}
		final MKAddrInfo info = found;
		final MKSearchListener l = listener;
		main.post(new Runnable() {
			@Override
			public void run() {
				l.onGetAddrResult(info, error != 0 ? error : info == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** The address of pt in the area of place: the place's own address when near, else its district. */
	private static MKAddrInfo addrInfo(int type, GeoPoint pt, PlaceData.Place place, boolean near) {
		MKAddrInfo info = new MKAddrInfo();
		info.type = type;
		info.geoPt = pt;
		MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
		c.province = place.province;
		c.city = place.city;
		c.district = place.district;
		c.street = near ? place.street : "";
		info.addressComponents = c;
		String area = (place.province.equals(place.city) ? "" : place.province) + place.city + place.district;
		info.strAddr = near ? place.address : area;
		info.poiList = new ArrayList<MKPoiInfo>();
		for (PlaceData.Place p : PlaceData.all()) {
			if (PlaceData.distanceMeters(pt.getLatitudeE6(), pt.getLongitudeE6(), p.latE6, p.lonE6) <= NEAR_METERS)
				info.poiList.add(poiOf(p));
		}
		return info;
	}

	/** Kept for the next driving search; the straight-line route is the same for every policy. */
	public int setDrivingPolicy(int policy) {
		this.drivingPolicy = policy;
		return 0;
	}

	public int drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end) {
		if (listener == null)
			return -1;
		final int error = errorOf(start == null || end == null || start.pt == null || end.pt == null);
		final MKDrivingRouteResult result = error == 0 ? straightRoute(start, end) : null;
		final MKSearchListener l = listener;
		main.post(new Runnable() {
			@Override
			public void run() {
				l.onGetDrivingRouteResult(result, error);
			}
		});
		return 0;
	}

	private static final String[] HEADINGS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

	private static MKDrivingRouteResult straightRoute(MKPlanNode start, MKPlanNode end) {
		GeoPoint a = new GeoPoint(start.pt.getLatitudeE6(), start.pt.getLongitudeE6());
		GeoPoint b = new GeoPoint(end.pt.getLatitudeE6(), end.pt.getLongitudeE6());
		int meters = (int) Math.round(PlaceData.distanceMeters(a.getLatitudeE6(), a.getLongitudeE6(),
				b.getLatitudeE6(), b.getLongitudeE6()));
		double dx = (b.getLongitudeE6() - a.getLongitudeE6()) * Math.cos(Math.toRadians(a.getLatitudeE6() / 1e6));
		double dy = b.getLatitudeE6() - a.getLatitudeE6();
		double bearing = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
		String heading = HEADINGS[(int) Math.round(bearing / 45) % 8];
		List<MKStep> steps = Arrays.asList(
				new MKStep(a, "从起点向" + heading + "行驶" + meters + "米"),
				new MKStep(b, "到达终点"));
		MKRoute route = new MKRoute(Arrays.asList(a, b), meters, steps);
		return new MKDrivingRouteResult(start, end,
				Arrays.asList(new MKRoutePlan(Arrays.asList(route))));
	}
}
