// Stand-in for the Baidu map SDK 2.x (not served): turns touches on a map view into pans,
// zooms, taps and long presses, and reports them to the view's Listener.
package com.baidu.platform.comapi.map.base;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.baidu.platform.comjni.map.basemap.BaseMap;

public class MapEventHandler {
	public interface Listener {
		void onMapTap(int x, int y);

		void onMapLongPress(int x, int y);

		void onMapMoveFinish();

		void onMapLoadFinish();
	}

	protected final MapViewBase mapView;
	protected Listener listener;
	private final GestureDetector gestures;
	private final ScaleGestureDetector scales;
	private boolean moved;

	public MapEventHandler(MapViewBase view) {
		this.mapView = view;
		gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scales.isInProgress())
					return false;
				baseMap().moveBy(dx, dy);
				moved = true;
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (listener != null)
					listener.onMapTap((int) e.getX(), (int) e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				baseMap().setLevel(baseMap().getLevel() + 1);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null)
					listener.onMapLongPress((int) e.getX(), (int) e.getY());
			}
		});
		scales = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float f = detector.getScaleFactor();
				baseMap().setLevel(baseMap().getLevel() + (float) (Math.log(f) / Math.log(2)));
				moved = true;
				return true;
			}
		});
	}

	private BaseMap baseMap() {
		return mapView.getMapController().getBaseMap();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Listener getListener() {
		return listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		scales.onTouchEvent(event);
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (moved && listener != null)
				listener.onMapMoveFinish();
			moved = false;
		}
		return true;
	}
}
