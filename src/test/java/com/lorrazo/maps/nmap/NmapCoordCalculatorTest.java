/*
 * Runs NmapCoordCalculator round trips between the three coordinate systems and checks each result
 * to within 2e-6 degrees. Results come back through a callback that appends them to a list. next
 * drains the main looper and takes the oldest entry, so each conversion here is followed by
 * exactly one call to next. An error callback fails the test at once.
 */
package com.lorrazo.maps.nmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The conversions between map (BD-09), server (GCJ-02) and GPS (WGS-84) coordinates. */
@RunWith(RobolectricTestRunner.class)
public class NmapCoordCalculatorTest {
	private final List<NmapGeoPoint> results = new ArrayList<NmapGeoPoint>();
	private final NmapCoordCalculator calc = new NmapCoordCalculator(RuntimeEnvironment.getApplication(),
			new NmapCoordCalculator.OnCoordCalculateEvent() {
				@Override
				public void onCoordResultFound(NmapGeoPoint point) {
					results.add(point);
				}

				@Override
				public void onError(String msg) {
					// Throwing from inside the callback fails the test at once.
					throw new AssertionError(msg);
				}
			}, null);

	private NmapGeoPoint next() {
		shadowOf(Looper.getMainLooper()).idle();
		// A missing result throws IndexOutOfBoundsException, while a null entry means the
		// conversion reported no answer.
		return results.remove(0);
	}

	private static void assertAt(double lon, double lat, NmapGeoPoint p) {
		assertEquals(lon, p.getLon(), 2e-6);
		assertEquals(lat, p.getLat(), 2e-6);
	}

	@Test
	public void convertsBothWaysAndReportsLater() {
		calc.convertBaCoordToMap(new NmapGeoPoint(116.397308, 39.916820), 1500);
		// the answer comes later, on the main thread
		assertTrue(results.isEmpty());
		// 116.397308, 39.916820 in server coordinates becomes 116.403675, 39.923161 on the map,
		// and the reverse call below must give back the input.
		assertAt(116.403675, 39.923161, next());
		calc.convertMapCoordToBa(new NmapGeoPoint(116.403675, 39.923161), 1500);
		assertAt(116.397308, 39.916820, next());

		// The GPS point goes to the map point 116.410117, 39.916443 and then back again.
		calc.convertGpsCoordToMap(new NmapGeoPoint(116.3975, 39.9087), 1500);
		assertAt(116.410117, 39.916443, next());
		calc.convertMapCoordToGps(new NmapGeoPoint(116.410117, 39.916443), 1500);
		assertAt(116.3975, 39.9087, next());

		// an empty coordinate (0,0) or one off the globe gives no result
		calc.convertBaCoordToMap(new NmapGeoPoint(0.0, 0.0), 1500);
		// The null result is still delivered, which keeps the list in step with the calls.
		assertNull(next());
		calc.convertMapCoordToGps(new NmapGeoPoint(200.0, 39.9), 1500);
		assertNull(next());
	}
}
