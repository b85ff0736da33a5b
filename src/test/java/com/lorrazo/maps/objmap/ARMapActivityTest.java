package com.lorrazo.maps.objmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.R;
import com.lorrazo.maps.ar.NearPoi;
import com.lorrazo.maps.ar.PoiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ARMapActivityTest {

	/**
	 * Looks at direct children only, so a PoiView nested in another group is not found.
	 */
	static boolean hasPoiView(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof PoiView)
				return true;
		return false;
	}

	@Test
	public void showsTheNearbyPlacesFromTheCurrentPosition() {
		// Longitude comes first, then latitude, matching the order of the values asserted below.
		MyLocationTest.setDeviceLocation(116.3975, 39.9087);
		List<NearPoi> near = new ArrayList<NearPoi>();
		// A placeholder at 0,0 with an empty name; the test expects the activity to fill this
		// first entry with the current position.
		near.add(new NearPoi(0, 0, ""));
		near.add(new NearPoi(116.410, 39.915, "王府井"));
		UserApp.curApp().setGParamValue("NEAR_POI_LIST", near);

		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppUrlManager.gotoURL(from, null, "act://" + ARMapActivity.class.getName() + "/");
		Intent intent = shadowOf(from).getNextStartedActivity();
		ARMapActivity act = Robolectric.buildActivity(ARMapActivity.class, intent).setup().visible().get();
		final FrameLayout main = (FrameLayout) act.findViewById(R.id.MainLayout);
		// MapTestSupport.waitFor must report true once a PoiView has been added to the main
		// layout.
		assertTrue(MapTestSupport.waitFor(() -> hasPoiView(main)));

		// the first entry is now the current position, in server (GCJ-02) coordinates, named by its address
		assertEquals(116.403744, near.get(0).getLon(), 2e-6);
		// The tolerance of 2e-6 degrees on both axes allows for rounding in the converted
		// coordinates.
		assertEquals(39.910103, near.get(0).getLat(), 2e-6);
		assertEquals("北京市东城区东长安街", near.get(0).getName());
		act.finish();
	}

	@Test
	public void aFixWithAnEmptyPlaceListDrawsNothingAndAPauseStopsTheSensors() {
		MyLocationTest.setDeviceLocation(116.3975, 39.9087);
		UserApp.curApp().setGParamValue("NEAR_POI_LIST", new ArrayList<NearPoi>());
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager starts with no sensors, so an accelerometer and an
		// orientation sensor are added for the activity to listen to.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<ARMapActivity> screen = Robolectric.buildActivity(ARMapActivity.class).setup().visible();
		final ARMapActivity act = screen.get();
		// curLocAddr is read by reflection; once it is non-null the position and its address have
		// been handled, and the empty list must have drawn no PoiView.
		assertTrue(MapTestSupport.waitFor(() -> ReflectionHelpers.getField(act, "curLocAddr") != null));
		assertFalse(hasPoiView((FrameLayout) act.findViewById(R.id.MainLayout)));
		assertFalse(shadowOf(sm).getListeners().isEmpty());
		// At least one listener is registered while the screen runs; after pause the list must be
		// empty.
		screen.pause();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
