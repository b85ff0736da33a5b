// Stand-in for the Baidu map SDK 2.x (not served): draws its Graphics as polylines in their
// symbols' colour (ARGB 0-255) and width (pixels).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	protected final MapView mMapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicsOverlay(MapView mapView) {
		this.mMapView = mapView;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Adds a graphic and returns its id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}

	public void removeAll() {
		graphics.clear();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		for (Graphic g : graphics) {
			if (g.geometry == null || g.geometry.polyLine.length < 2)
				continue;
			Path path = new Path();
			boolean first = true;
			for (com.baidu.platform.comapi.basestruct.GeoPoint gp : g.geometry.polyLine) {
				Point p = mapView.getProjection().toPixels(gp, null);
				if (p == null)
					return;
				if (first)
					path.moveTo(p.x, p.y);
				else
					path.lineTo(p.x, p.y);
				first = false;
			}
			Symbol.Color c = g.symbol != null ? g.symbol.lineColor : null;
			paint.setARGB(c != null ? c.alpha : 255, c != null ? c.red : 0, c != null ? c.green : 0, c != null ? c.blue : 255);
			paint.setStrokeWidth(g.symbol != null && g.symbol.lineWidth > 0 ? g.symbol.lineWidth : 4);
			canvas.drawPath(path, paint);
		}
	}
}
