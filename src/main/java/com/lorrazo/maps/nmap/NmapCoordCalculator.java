package com.lorrazo.maps.nmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Converts points between the map's coordinates (Baidu BD-09, "Map"), the app server's
 * (GCJ-02, "Ba") and GPS (WGS-84, "Gps"). Map from Ba or Gps is the SDK's conversion; the way
 * back is found by iterating it. The result reaches the event later on the main thread; an
 * invalid point gives null.
 */
public class NmapCoordCalculator {
	public interface OnCoordCalculateEvent {
		void onCoordResultFound(NmapGeoPoint point);

		void onError(String msg);
	}

	private interface Forward {
		GeoPoint convert(GeoPoint p);
	}

	private static final Forward BA_TO_MAP = new Forward() {
		@Override
		public GeoPoint convert(GeoPoint p) {
			return CoordinateConvert.fromGcjToBaidu(p);
		}
	};

	private static final Forward GPS_TO_MAP = new Forward() {
		@Override
		public GeoPoint convert(GeoPoint p) {
			return CoordinateConvert.fromWgs84ToBaidu(p);
		}
	};

	protected Context context;
	protected OnCoordCalculateEvent event;
	/**
	 * Results go through the main looper, so events come on the UI thread from any caller, and
	 * never before the convert call has returned.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The third argument is not used. */
	public NmapCoordCalculator(Context context, OnCoordCalculateEvent event, Object udata) {
		this.context = context;
		this.event = event;
	}

	/** minLevel is not used: every conversion is worked out here at full precision. */
	public void convertBaCoordToMap(NmapGeoPoint point, double minLevel) {
		// A null or invalid point still posts, with null as the result.
		post(point == null || !point.isValid() ? null : toMap(point, BA_TO_MAP));
	}

	public void convertGpsCoordToMap(NmapGeoPoint point, double minLevel) {
		post(point == null || !point.isValid() ? null : toMap(point, GPS_TO_MAP));
	}

	public void convertMapCoordToBa(NmapGeoPoint point, double minLevel) {
		post(point == null || !point.isValid() ? null : fromMap(point, BA_TO_MAP));
	}

	public void convertMapCoordToGps(NmapGeoPoint point, double minLevel) {
		post(point == null || !point.isValid() ? null : fromMap(point, GPS_TO_MAP));
	}

	private static NmapGeoPoint toMap(NmapGeoPoint p, Forward f) {
		GeoPoint r = f.convert(p);
		return new NmapGeoPoint(r.getLongitudeE6(), r.getLatitudeE6());
	}

	/** The point whose forward conversion is p, to within 1e-6 degrees. */
	private static NmapGeoPoint fromMap(NmapGeoPoint p, Forward f) {
		int lon = p.getNmapLonE6(), lat = p.getNmapLatE6();
		// Each round moves the guess by how far its forward image missed p. For example, if the
		// image lands 6400 (E6) east of p, the guess moves 6400 west. After 30 rounds without an
		// exact match, the last guess is returned.
		for (int i = 0; i < 30; i++) {
			// GeoPoint takes latitude first.
			GeoPoint q = f.convert(new GeoPoint(lat, lon));
			int dLon = p.getNmapLonE6() - q.getLongitudeE6();
			int dLat = p.getNmapLatE6() - q.getLatitudeE6();
			if (dLon == 0 && dLat == 0)
				break;
			lon += dLon;
			lat += dLat;
		}
		return new NmapGeoPoint(lon, lat);
	}

	private void post(final NmapGeoPoint result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The event is read when the task runs, so clearing it drops results still queued.
				if (event != null)
					event.onCoordResultFound(result);
			}
		});
	}
}
