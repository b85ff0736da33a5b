// Stand-in for the Baidu map SDK 2.x (not served): the compass tip, an engine layer drawn at
// the position given in its JSON data ({"dataset":[{"x":..,"y":..}]}).
package com.baidu.platform.comapi.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.platform.comapi.device.ScreenInfo;
import com.baidu.platform.comapi.map.base.MapLayer;
import com.baidu.platform.comapi.map.base.MapViewBase;
import com.baidu.platform.comjni.map.basemap.BaseMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompassLayer extends MapLayer {
	private final int size;
	private int mapHandle;
	private int x = -1, y = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CompassLayer(int sizeDp) {
		this.size = sizeDp;
	}

	public void bind(int layerId, int mapHandle) {
		this.mLayerID = layerId;
		this.mapHandle = mapHandle;
	}

	public void setData(String json) {
		try {
			JSONArray set = new JSONObject(json).getJSONArray("dataset");
			if (set.length() > 0) {
				x = set.getJSONObject(0).getInt("x");
				y = set.getJSONObject(0).getInt("y");
			}
		} catch (JSONException e) {
			x = y = -1;
		}
	}

	public void refresh() {
		BaseMap baseMap = BaseMap.fromHandle(mapHandle);
		if (baseMap != null)
			baseMap.updateLayer(mLayerID);
	}

	@Override
	public void draw(Canvas canvas, MapViewBase view) {
		if (x < 0 || y < 0)
			return;
		float r = size * ScreenInfo.density / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(200, 255, 255, 255));
		canvas.drawCircle(x, y, r, paint);
		Path needle = new Path();
		needle.moveTo(x, y - r * 0.8f);
		needle.lineTo(x - r * 0.3f, y);
		needle.lineTo(x + r * 0.3f, y);
		needle.close();
		paint.setColor(Color.RED);
		canvas.drawPath(needle, paint);
	}
}
