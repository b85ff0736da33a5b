// Stand-in for the Baidu map SDK 2.x (not served): draws an MKRoute as a line with its start
// (green) and end (red) points.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;

import java.util.List;

public class RouteOverlay extends Overlay {
	protected final Activity mActivity;
	protected final MapView mMapView;
	private MKRoute route;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mActivity = activity;
		this.mMapView = mapView;
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		if (route == null)
			return;
		List<GeoPoint> pts = route.getLinePoints();
		if (pts.size() < 2)
			return;
		Path path = new Path();
		Point first = null, last = null;
		for (GeoPoint gp : pts) {
			Point p = mapView.getProjection().toPixels(gp, null);
			if (p == null)
				return;
			if (first == null) {
				first = p;
				path.moveTo(p.x, p.y);
			} else
				path.lineTo(p.x, p.y);
			last = p;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5 * ScreenInfo.density);
		paint.setColor(Color.argb(180, 40, 100, 230));
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(40, 170, 60));
		canvas.drawCircle(first.x, first.y, 6 * ScreenInfo.density, paint);
		paint.setColor(Color.RED);
		canvas.drawCircle(last.x, last.y, 6 * ScreenInfo.density, paint);
	}
}
