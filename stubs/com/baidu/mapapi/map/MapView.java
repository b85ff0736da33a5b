// Stand-in for the Baidu map SDK 2.x (not served): the map view. Its first child is the
// engine's view (com.baidu.platform.comapi.map.overlay.MapOverlayView), which draws the base
// map; over it the view draws its overlays in list order, then its other children (popups),
// each placed at its geo point. Drag pans, pinch and double tap zoom, a tap goes to the
// overlays (top first), a long press to the view's OnLongClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;
import com.baidu.platform.comapi.map.Projection;
import com.baidu.platform.comapi.map.base.MapEventHandler;
import com.baidu.platform.comapi.map.overlay.MapOverlayView;
import com.baidu.platform.comjni.map.basemap.BaseMap;
import com.baidu.platform.comjni.map.basemap.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;
		public int align;
		public int x, y;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.align = alignment;
		}
	}

	private final MapOverlayView engineView;
	private final MapController controller;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener viewListener;
	private boolean touchOnChild;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		engineView = new MapOverlayView(context);
		addView(engineView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		engineView.init(new MapEventHandler.Listener() {
			@Override
			public void onMapTap(int x, int y) {
				onTapAt(x, y);
			}

			@Override
			public void onMapLongPress(int x, int y) {
				performLongClick();
			}

			@Override
			public void onMapMoveFinish() {
				if (viewListener != null)
					viewListener.onMapMoveFinish();
			}

			@Override
			public void onMapLoadFinish() {
				if (viewListener != null)
					viewListener.onMapLoadFinish();
			}
		});
		engineView.getMapController().getBaseMap().setOnUpdate(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
		controller = new MapController(this);
	}

	MapOverlayView getEngineView() {
		return engineView;
	}

	private BaseMap baseMap() {
		return engineView.getMapController().getBaseMap();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return engineView.getProjection();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.viewListener = listener;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(baseMap().getCenterLatE6()), (int) Math.round(baseMap().getCenterLonE6()));
	}

	public float getZoomLevel() {
		return baseMap().getLevel();
	}

	public int getMaxZoomLevel() {
		return (int) BaseMap.MAX_LEVEL;
	}

	public int getMinZoomLevel() {
		return (int) BaseMap.MIN_LEVEL;
	}

	/** Lays the popups out again at their points and redraws. */
	public void refresh() {
		requestLayout();
		invalidate();
		engineView.invalidate();
	}

	public void onResume() {
		refresh();
	}

	/**
	 * The body is empty in this stub, so pausing changes nothing and the map keeps drawing and
	 * taking touches, unlike the SDK's MapView, which pauses its map engine here.
	 */
	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		engineView.destroy();
	}

	void fireAnimationFinish() {
		if (viewListener != null)
			viewListener.onMapAnimationFinish();
	}

	private void onTapAt(int x, int y) {
		GeoPoint p = getProjection().fromPixels(x, y);
		if (p == null)
			return;
		List<Overlay> topFirst = new ArrayList<Overlay>(overlays);
		java.util.Collections.reverse(topFirst);
		for (Overlay o : topFirst) {
			if (o.onTap(p, this))
				return;
		}
		if (controller.isClickEnabled() && viewListener != null && baseMap().getLevel() >= 9) {
			float r = 12 * ScreenInfo.density;
			for (PlaceData.Place place : PlaceData.all()) {
				Point pp = getProjection().toPixels(new GeoPoint(place.latE6, place.lonE6), null);
				if (pp != null && Math.abs(pp.x - x) <= r && Math.abs(pp.y - y) <= r) {
					MapPoi poi = new MapPoi();
					poi.strText = place.name;
					poi.geoPt = new GeoPoint(place.latE6, place.lonE6);
					viewListener.onClickMapPoi(poi);
					return;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == engineView)
				c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			else
				measureChild(c, MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c == engineView) {
				c.layout(0, 0, r - l, b - t);
				continue;
			}
			int cw = c.getMeasuredWidth(), ch = c.getMeasuredHeight();
			int left = 0, top = 0;
			ViewGroup.LayoutParams lp = c.getLayoutParams();
			if (lp instanceof LayoutParams) {
				LayoutParams mlp = (LayoutParams) lp;
				left = mlp.x;
				top = mlp.y;
				if (mlp.point != null) {
					Point p = getProjection().toPixels(mlp.point, null);
					if (p == null)
						p = new Point(-cw * 2, -ch * 2);
					int hg = mlp.align & 7, vg = mlp.align & 0x70;
					left += hg == 3 ? p.x : hg == 5 ? p.x - cw : p.x - cw / 2;
					top += vg == 48 ? p.y : vg == 80 ? p.y - ch : p.y - ch / 2;
				}
			}
			c.layout(left, top, left + cw, top + ch);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		long time = getDrawingTime();
		drawChild(canvas, engineView, time);
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (c != engineView && c.getVisibility() == View.VISIBLE)
				drawChild(canvas, c, time);
		}
	}

	/** Touches go to the map unless they start on a popup. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchOnChild = false;
			Rect hit = new Rect();
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View c = getChildAt(i);
				if (c == engineView || c.getVisibility() != View.VISIBLE)
					continue;
				c.getHitRect(hit);
				if (hit.contains((int) ev.getX(), (int) ev.getY())) {
					touchOnChild = true;
					break;
				}
			}
		}
		return !touchOnChild;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return engineView.getEventHandler().onTouchEvent(event);
	}
}
