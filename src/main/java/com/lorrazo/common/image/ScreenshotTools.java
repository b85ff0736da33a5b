/*
 * Static helpers used for sharing: one renders the window's decor view into a bitmap, one turns
 * the app icon drawable into a bitmap, and one writes a bitmap as a PNG file.
 */
package com.lorrazo.common.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏、取应用图标、保存图片（供分享用）
 */
public class ScreenshotTools {

	/**
	 * 把 Activity 当前窗口的内容画成一张位图；窗口还没有大小时返回 null
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int w = view.getWidth();
		int h = view.getHeight();
		// Before the first layout the decor view has zero size, and Bitmap.createBitmap throws on
		// a zero width or height.
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		view.draw(canvas);
		return bmp;
	}

	/**
	 * 应用图标的位图
	 */
	public static Bitmap getAppIcon(Activity activity) {
		Drawable d = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
		if (d == null)
			return null;
		// A BitmapDrawable's own bitmap is returned as it is. Other drawables are drawn at their
		// intrinsic size, or at 96 px on a side that reports none (-1).
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null)
			return ((BitmapDrawable) d).getBitmap();
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 96;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 96;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		return bmp;
	}

	/**
	 * 以 PNG 格式保存到 path/name，目录不存在时建立；写不成时只记日志
	 */
	public static void savePic(Bitmap bmp, String path, String name) {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, name));
			// PNG is lossless, so the quality value 100 has no effect. Failures are only printed,
			// and the stream is closed in finally either way.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
