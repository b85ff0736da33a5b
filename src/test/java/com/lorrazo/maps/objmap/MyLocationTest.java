/*
 * Checks CtLocHelper.getMyLocation against a device position set through Robolectric's
 * LocationManager shadow. Recorder stores the values of each callback and logs each callback's
 * kind in order. Each query waits with MapTestSupport.waitFor until a first event arrives. The
 * same WGS-84 fix is expected in map (BD-09) coordinates, with address and city, by default, and
 * in server (GCJ-02) coordinates when 1 is passed.
 */
package com.lorrazo.maps.objmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lorrazo.ba.util.helpers.CtLocHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	/**
	 * Grants fine-location permission, enables the GPS provider and gives the shadow one fix,
	 * stamped with the current time and 20 m accuracy.
	 */
	static void setDeviceLocation(double lon, double lat) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		// simulateLocation makes the fix the last known location and passes it to registered
		// listeners.
		shadowOf(lm).simulateLocation(l);
	}

	/**
	 * events keeps one entry per callback in order, either found, canceled, or error with its
	 * message, while the other fields keep the values of the last found call.
	 */
	static class Recorder implements CtLocHelper.OnLocationFoundEvent {
		final List<String> events = new ArrayList<String>();
		double lon, lat;
		String addr, city;

		@Override
		public void onLocationFound(double lon, double lat, String addr, String city) {
			this.lon = lon;
			this.lat = lat;
			this.addr = addr;
			this.city = city;
			events.add("found");
		}

		@Override
		public void onCanceled() {
			events.add("canceled");
		}

		@Override
		public void onError(String msg) {
			events.add("error:" + msg);
		}
	}

	@Test
	public void ctLocHelperReportsTheDevicePositionWithItsAddressOrAnError() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();

		// no fix on the device
		final Recorder none = new Recorder();
		// The callback may come later, so results are read only after waitFor returns true.
		CtLocHelper.getMyLocation(act, none);
		assertTrue(MapTestSupport.waitFor(() -> !none.events.isEmpty()));
		// Before any fix is simulated, the helper reports an error with this message.
		assertEquals("error:Location not found", none.events.get(0));

		// a GPS fix near Tian'anmen (WGS-84): reported in map (BD-09) coordinates with its address
		setDeviceLocation(116.3975, 39.9087);
		final Recorder me = new Recorder();
		CtLocHelper.getMyLocation(act, me);
		assertTrue(MapTestSupport.waitFor(() -> !me.events.isEmpty()));
		assertEquals("found", me.events.get(0));
		assertEquals(116.410117, me.lon, 2e-6);
		// These are the map coordinates that the coordinate calculator test expects for the same
		// GPS input.
		assertEquals(39.916443, me.lat, 2e-6);
		assertEquals("北京市东城区东长安街", me.addr);
		assertEquals("北京市", me.city);

		// asked in server (GCJ-02) coordinates
		final Recorder ba = new Recorder();
		CtLocHelper.getMyLocation(act, ba, 1);
		assertTrue(MapTestSupport.waitFor(() -> !ba.events.isEmpty()));
		// 116.403744, 39.910103 lies between the GPS input and the BD-09 result above on both
		// axes.
		assertEquals(116.403744, ba.lon, 2e-6);
		assertEquals(39.910103, ba.lat, 2e-6);
	}
}
