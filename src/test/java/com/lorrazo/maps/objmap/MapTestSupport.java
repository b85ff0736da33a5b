package com.lorrazo.maps.objmap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;

import java.util.concurrent.TimeUnit;

/** Drives the main looper and the map view the way a user would. */
final class MapTestSupport {
	private MapTestSupport() {
	}

	interface Condition {
		boolean met();
	}

	/** Runs the main looper (and gives worker threads time) until the condition holds. */
	static boolean waitFor(Condition c) {
		// 200 rounds with 10 ms sleeps give worker threads about 2 s of real time before the wait
		// gives up.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.met())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as unmet.
				return false;
			}
		}
		// One last check, so a condition met during the final sleep still counts.
		return c.met();
	}

	static void idleFor(long ms) {
		// This advances the looper clock and runs delayed messages, such as gesture timeouts,
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	static Point pixelOf(NmapMapView map, NmapGeoPoint p) {
		return map.getProjection().toPixels(p, null);
	}

	/** A finger tap (a single tap is known once the double-tap time has passed). */
	static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
		// 400 ms passes the platform double-tap timeout, so the tap is confirmed as a single tap.
		idleFor(400);
	}

	static void longPress(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 1000 ms passes the platform long-press timeout before the finger is lifted.
		idleFor(1000);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idleFor(50);
	}

	/** The first child view of the map other than its base map: the open popup, or null. */
	static View popupOf(NmapMapView map) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View c = map.getChildAt(i);
			// The first ViewGroup child is taken as the popup, so the base map must not be a
			// ViewGroup.
			if (c instanceof ViewGroup)
				return c;
		}
		return null;
	}
}
