// Stand-in for the Baidu map SDK 2.x (not served): one picture item of a map layer.
package com.baidu.platform.comapi.map.overlay;

import android.graphics.Bitmap;

public class TipLayer {
	private Bitmap bitmap;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
