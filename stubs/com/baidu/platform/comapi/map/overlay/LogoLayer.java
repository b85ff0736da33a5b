// Stand-in for the Baidu map SDK 2.x (not served): the layer with the map's logo, drawn at the
// bottom left. Like an engine layer it keeps its own copy of each item's picture.
package com.baidu.platform.comapi.map.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.platform.comapi.device.ScreenInfo;
import com.baidu.platform.comapi.map.base.MapLayer;
import com.baidu.platform.comapi.map.base.MapViewBase;

import java.util.ArrayList;
import java.util.List;

public class LogoLayer extends MapLayer {
	private final List<Bitmap> pictures = new ArrayList<Bitmap>();

	public LogoLayer(MapViewBase view) {
		mLayerID = view.getMapController().addLayer("logo");
	}

	public void addItem(TipLayer item) {
		if (item.getBitmap() != null)
			pictures.add(item.getBitmap().copy(Bitmap.Config.ARGB_8888, false));
	}

	@Override
	public void draw(Canvas canvas, MapViewBase view) {
		int margin = (int) (8 * ScreenInfo.density);
		for (Bitmap b : pictures)
			canvas.drawBitmap(b, margin, view.getHeight() - margin - b.getHeight(), null);
	}
}
