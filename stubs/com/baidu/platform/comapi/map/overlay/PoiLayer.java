// Stand-in for the Baidu map SDK 2.x (not served): the base map's place labels, drawn from the
// engine's own small place list once the map is zoomed in far enough.
package com.baidu.platform.comapi.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.device.ScreenInfo;
import com.baidu.platform.comapi.map.base.MapLayer;
import com.baidu.platform.comapi.map.base.MapViewBase;
import com.baidu.platform.comjni.map.basemap.PlaceData;

public class PoiLayer extends MapLayer {
	private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PoiLayer(MapViewBase view) {
		mLayerID = view.getMapController().addLayer("poi");
		dot.setColor(Color.rgb(90, 110, 150));
		text.setColor(Color.DKGRAY);
		text.setTextSize(11 * ScreenInfo.density);
	}

	@Override
	public void draw(Canvas canvas, MapViewBase view) {
		if (view.getProjection() == null || view.getMapController().getBaseMap().getLevel() < 9)
			return;
		float r = 3 * ScreenInfo.density;
		for (PlaceData.Place place : PlaceData.all()) {
			Point p = view.getProjection().toPixels(new GeoPoint(place.latE6, place.lonE6), null);
			if (p == null || p.x < 0 || p.y < 0 || p.x > view.getWidth() || p.y > view.getHeight())
				continue;
			canvas.drawCircle(p.x, p.y, r, dot);
			canvas.drawText(place.name, p.x + 2 * r, p.y + r, text);
		}
	}
}
