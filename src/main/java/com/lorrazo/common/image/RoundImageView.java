/*
 * Clips the ImageView's normal drawing to a centered circle whose diameter is the shorter side.
 * For example, a 200x100 view draws inside a circle at (100, 50) with radius 50.
 */
package com.lorrazo.common.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件（头像）：图片裁成控件内最大的圆显示。
 */
public class RoundImageView extends ImageView {
	private final Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The path is rebuilt on each draw so it follows the current size. save and restoreToCount
		// remove the clip again once the image is drawn.
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int sc = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(sc);
	}
}
