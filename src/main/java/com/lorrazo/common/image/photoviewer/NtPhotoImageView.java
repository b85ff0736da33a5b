/*
 * Keeps its own uniformly scaled Matrix. fitImage sets the fit scale and centers the image, and
 * the touch listener applies pinch scaling and drags to the same matrix. After every change,
 * keepInView shifts the matrix so that on each axis the image either fills the view or is
 * centered, and then applies it.
 */
package com.lorrazo.common.image.photoviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 可用两指缩放、放大后可拖动的图片。触摸处理在 ntPhotoImageViewTouchListener 里，
 * 它自己的触摸由它处理；放在 NettedGallery 里时，gallery 把触摸转给它。
 * 缩放范围是适合视图的比例到它的 4 倍。
 */
public class NtPhotoImageView extends ImageView {
	private static final float MAX_ZOOM = 4.0f;
	private final Matrix imgMatrix = new Matrix();
	private final float[] values = new float[9];
	private float fitScale = 1.0f;

	public View.OnTouchListener ntPhotoImageViewTouchListener = new View.OnTouchListener() {
		private final PointF last = new PointF();
		private float startDistance = 0;
		private boolean dragging = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				last.set(event.getX(), event.getY());
				dragging = true;
				startDistance = 0;
				break;
			// A second finger turns the gesture into a pinch: the finger distance becomes the
			// reference and dragging stops. Dragging stays off after a finger lifts, until a new
			// first touch.
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = distance(event);
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() >= 2 && startDistance > 0) {
					float d = distance(event);
					// Scale follows the change in finger distance, clamped to fitScale through 4x
					// fitScale. At fitScale 0.5 and current scale 1.0, fingers moving from 100 to
					// 150 px give 1.5, while a result of 2.5 would be cut to 2.0. The reference
					// distance is then updated, so the next move scales from here.
					float target = getCurScale() * d / startDistance;
					target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, target));
					float ratio = target / getCurScale();
					imgMatrix.postScale(ratio, ratio, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					startDistance = d;
					keepInView();
				} else if (dragging && getCurScale() > fitScale) {
					imgMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					keepInView();
				}
				last.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				startDistance = 0;
				break;
			}
			// Returning true claims the whole gesture, which is needed to receive the MOVE and UP
			// events that follow DOWN.
			return true;
		}
	};

	public NtPhotoImageView(Context context) {
		super(context);
		init();
	}

	public NtPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(ntPhotoImageViewTouchListener);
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

	private void fitImage() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() <= 0 || getHeight() <= 0)
			return;
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		imgMatrix.reset();
		imgMatrix.postScale(fitScale, fitScale);
		keepInView();
	}

	private float getCurScale() {
		imgMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** 比视图小的一边居中，比视图大的一边不留空白 */
	private void keepInView() {
		Drawable d = getDrawable();
		if (d != null) {
			imgMatrix.getValues(values);
			float w = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
			float h = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
			imgMatrix.postTranslate(limit(values[Matrix.MTRANS_X], w, getWidth()), limit(values[Matrix.MTRANS_Y], h, getHeight()));
		}
		setImageMatrix(imgMatrix);
	}

	private static float limit(float pos, float size, float viewSize) {
		// Example: a 300 px side in a 600 px view at pos 0 gets +150 to center it. A 1000 px side
		// at pos 50 gets -50 to close the left gap, and at pos -500 it gets +100 so its right edge
		// meets the view's.
		if (size <= viewSize)
			return (viewSize - size) / 2 - pos;
		if (pos > 0)
			return -pos;
		if (pos + size < viewSize)
			return viewSize - (pos + size);
		return 0;
	}
}
