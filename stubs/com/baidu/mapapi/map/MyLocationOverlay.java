// Stand-in for the Baidu map SDK 2.x (not served): draws the user's position as a dot with its
// accuracy circle, and, while the compass is on, a line in the direction of travel.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;

public class MyLocationOverlay extends Overlay {
	protected final MapView mMapView;
	private LocationData data;
	private boolean compass;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLocationOverlay(MapView mapView) {
		this.mMapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public LocationData getMyLocation() {
		return data;
	}

	public void enableCompass() {
		compass = true;
	}

	public void disableCompass() {
		compass = false;
	}

	public boolean isCompassEnable() {
		return compass;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		if (data == null || (data.latitude == 0 && data.longitude == 0))
			return;
		Point p = mapView.getProjection().toPixels(new GeoPoint((int) Math.round(data.latitude * 1e6),
				(int) Math.round(data.longitude * 1e6)), null);
		if (p == null)
			return;
		float dot = 6 * ScreenInfo.density;
		float acc = mapView.getProjection().metersToEquatorPixels(data.accuracy)
				/ (float) Math.cos(Math.toRadians(data.latitude));
		if (acc > dot) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(48, 30, 120, 255));
			canvas.drawCircle(p.x, p.y, acc, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(30, 120, 255));
		canvas.drawCircle(p.x, p.y, dot, paint);
		if (compass) {
			double a = Math.toRadians(data.direction);
			paint.setStrokeWidth(2 * ScreenInfo.density);
			canvas.drawLine(p.x, p.y, p.x + (float) (3 * dot * Math.sin(a)), p.y - (float) (3 * dot * Math.cos(a)), paint);
		}
	}
}
