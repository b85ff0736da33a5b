// Stand-in for the Baidu map SDK 2.x (not served): the view that shows the engine's map. With
// no tiles it draws a plain background with a grid that moves with the map, then its layers.
package com.baidu.platform.comapi.map.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;
import com.baidu.platform.comapi.map.Projection;
import com.baidu.platform.comjni.map.basemap.BaseMap;

import java.util.ArrayList;
import java.util.List;

public class MapViewBase extends View {
	protected Context context;
	protected MapController mapController;
	protected OverlayRegistry overlayRegistry = new OverlayRegistry();
	private final List<MapLayer> overlays = new ArrayList<MapLayer>();
	private MapEventHandler eventHandler;
	private boolean loaded;
	private final Paint gridPaint = new Paint();

	public MapViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		ScreenInfo.init(context);
		BaseMap baseMap = new BaseMap();
		mapController = new MapController(baseMap);
		baseMap.setOnUpdate(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
		eventHandler = new MapEventHandler(this);
		gridPaint.setColor(Color.rgb(214, 220, 206));
		gridPaint.setStrokeWidth(1);
	}

	public void setHandler(MapEventHandler handler) {
		this.eventHandler = handler;
	}

	public MapEventHandler getEventHandler() {
		return eventHandler;
	}

	public MapController getMapController() {
		return mapController;
	}

	public List<MapLayer> getOverlays() {
		return overlays;
	}

	public int getMapHandle() {
		return mapController.getBaseMap().getHandle();
	}

	public void init(MapEventHandler.Listener listener) {
		eventHandler.setListener(listener);
	}

	public Projection getProjection() {
		return null;
	}

	/** Releases the engine; the view draws nothing after this. */
	public void destroy() {
		mapController.getBaseMap().release();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mapController.getBaseMap().setScreenSize(w, h, ScreenInfo.density);
		if (!loaded && w > 0 && h > 0) {
			loaded = true;
			post(new Runnable() {
				@Override
				public void run() {
					MapEventHandler.Listener l = eventHandler.getListener();
					if (l != null)
						l.onMapLoadFinish();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return eventHandler.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(236, 240, 230));
		drawGrid(canvas);
		BaseMap baseMap = mapController.getBaseMap();
		for (MapLayer layer : new ArrayList<MapLayer>(overlays)) {
			if (baseMap.isLayerVisible(layer.mLayerID))
				layer.draw(canvas, this);
		}
		for (MapLayer layer : new ArrayList<MapLayer>(overlayRegistry.getLayers())) {
			if (baseMap.isLayerVisible(layer.mLayerID))
				layer.draw(canvas, this);
		}
	}

	/** Lines every 0.01 / 0.1 / 1 degree, whichever is at least 48 pixels apart. */
	private void drawGrid(Canvas canvas) {
		Projection p = getProjection();
		if (p == null || getWidth() == 0)
			return;
		GeoPoint tl = p.fromPixels(0, 0);
		GeoPoint br = p.fromPixels(getWidth(), getHeight());
		if (tl == null || br == null)
			return;
		int step = 10000;
		while (step < 10000000) {
			Point a = p.toPixels(new GeoPoint(tl.getLatitudeE6(), tl.getLongitudeE6()), null);
			Point b = p.toPixels(new GeoPoint(tl.getLatitudeE6(), tl.getLongitudeE6() + step), null);
			if (Math.abs(b.x - a.x) >= 48 * ScreenInfo.density)
				break;
			step *= 10;
		}
		for (int lon = tl.getLongitudeE6() / step * step; lon <= br.getLongitudeE6(); lon += step) {
			int x = p.toPixels(new GeoPoint(tl.getLatitudeE6(), lon), null).x;
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (int lat = br.getLatitudeE6() / step * step; lat <= tl.getLatitudeE6(); lat += step) {
			int y = p.toPixels(new GeoPoint(lat, tl.getLongitudeE6()), null).y;
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
	}
}
