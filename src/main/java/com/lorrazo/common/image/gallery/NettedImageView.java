/*
 * Uses its own Matrix as the image matrix. fitImage resets it to the fit-and-center transform
 * whenever the drawable or the view size changes, and the zoom and translate methods post further
 * changes onto it. Scale is uniform, so MSCALE_X alone gives the current zoom. The timed variants
 * run on the UI thread, one step per posted Runnable about every 16 ms.
 */
package com.lorrazo.common.image.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * NettedGallery 里可缩放的图片：图片先按适合视图的比例（getScaleRate）居中显示，
 * 之后由 gallery 的手势缩放（zoomTo）、平移（postTranslate）。
 * getScale 是图片相对原始大小的缩放比例。
 */
public class NettedImageView extends ImageView {
	private final Matrix imgMatrix = new Matrix();
	private final float[] values = new float[9];
	private float scaleRate = 1.0f;

	public NettedImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public NettedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 按适合视图的比例居中 */
	private void fitImage() {
		int iw = getImageWidth();
		int ih = getImageHeight();
		int vw = getWidth();
		int vh = getHeight();
		// This runs from both setImageDrawable and onSizeChanged, since either can come first, and
		// it does nothing until both the image and the view have a size.
		if (iw <= 0 || ih <= 0 || vw <= 0 || vh <= 0)
			return;
		// Example: an 800x600 image in a 400x600 view gives min(0.5, 1.0) = 0.5, so the image is
		// drawn at 400x300 and shifted down by (600 - 300) / 2 = 150.
		scaleRate = Math.min((float) vw / iw, (float) vh / ih);
		imgMatrix.reset();
		imgMatrix.postScale(scaleRate, scaleRate);
		imgMatrix.postTranslate((vw - iw * scaleRate) / 2, (vh - ih * scaleRate) / 2);
		setImageMatrix(imgMatrix);
	}

	public int getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicWidth();
	}

	public int getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0 : d.getIntrinsicHeight();
	}

	/** 当前缩放比例（相对原图） */
	public float getScale() {
		imgMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 适合视图的缩放比例 */
	public float getScaleRate() {
		return scaleRate;
	}

	/** 以 (centerX, centerY) 为中心缩放到 scale；比视图小的一边保持居中 */
	public void zoomTo(float scale, float centerX, float centerY) {
		float cur = getScale();
		if (cur <= 0)
			return;
		// Scaling is relative to the current matrix, so going from 0.5 to 1.0 posts a factor of 2
		// around the given center.
		float ratio = scale / cur;
		imgMatrix.postScale(ratio, ratio, centerX, centerY);
		centerSmallSide();
		setImageMatrix(imgMatrix);
	}

	/** 在 durationMs 毫秒内逐步缩放到 scale */
	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// t is the elapsed time over the duration, clamped to 1. The last frame therefore
				// lands exactly on scale and stops reposting.
				float t = Math.min(1.0f, (SystemClock.uptimeMillis() - startTime) / durationMs);
				zoomTo(startScale + (scale - startScale) * t, centerX, centerY);
				if (t < 1.0f)
					postDelayed(this, 16);
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		imgMatrix.postTranslate(dx, dy);
		setImageMatrix(imgMatrix);
	}

	/** 在 durationMs 毫秒内逐步上下移动 dy */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			float done = 0;

			@Override
			public void run() {
				float t = Math.min(1.0f, (SystemClock.uptimeMillis() - startTime) / durationMs);
				// Each step is the difference from what has already moved, so uneven frames still
				// add up to exactly dy. With dy 100 and t at 0.3, 0.7 and 1.0, the steps are 30,
				// 40 and 30.
				float step = dy * t - done;
				done += step;
				postTranslate(0, step);
				if (t < 1.0f)
					postDelayed(this, 16);
			}
		});
	}

	private void centerSmallSide() {
		imgMatrix.getValues(values);
		float w = getImageWidth() * values[Matrix.MSCALE_X];
		float h = getImageHeight() * values[Matrix.MSCALE_Y];
		// Only sides narrower than the view are moved, so that they start at (view - size) / 2;
		// wider sides keep their offset.
		if (w < getWidth())
			imgMatrix.postTranslate((getWidth() - w) / 2 - values[Matrix.MTRANS_X], 0);
		if (h < getHeight())
			imgMatrix.postTranslate(0, (getHeight() - h) / 2 - values[Matrix.MTRANS_Y]);
	}
}
