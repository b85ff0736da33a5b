/*
 * Lets a gallery item be pinch-zoomed, panned and double-tap zoomed before the gallery itself
 * moves to the next item. Touches first reach a listener that pinch-zooms a NettedImageView or
 * forwards to an NtPhotoImageView's own listener. onTouchEvent then feeds the gesture detector,
 * pulls a too-tall image back into place on release, and passes the event to Gallery. onScroll
 * pans an enlarged image until an edge shows, then lets Gallery scroll, and onFling turns a fling
 * into a one-item step. The current-view fields are reset from the selected view on each event.
 */
package com.lorrazo.common.image.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.lorrazo.common.image.photoviewer.NtPhotoImageView;

public class NettedGallery extends Gallery {
	NettedImageView currentImageView;
	NtPhotoImageView currentPhotoView; 
	
	/**
	 * Defaults kept when the context is not an Activity or the one-argument constructor is used.
	 */
	private int screenWidth = 480;
	private int screenHeight = 800;

	private GestureDetector gestureDetector = new GestureDetector(new NettedSimpleGesture());
	
	public NettedGallery(Context context) {
		super(context);
	}
	
	public NettedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof Activity) {
			screenWidth = ((Activity) (context)).getWindow()
					.getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = ((Activity) (context)).getWindow()
					.getWindowManager().getDefaultDisplay().getHeight();
		}
		
		// Installed only by this constructor; returning false lets onTouchEvent still handle every
		// event.
		setOnTouchListener(new OnTouchListener() {
			NettedGallery gallery = NettedGallery.this;
			// Zero means no two-finger baseline yet; ACTION_DOWN resets it and records the scale
			// at touch start.
			float startDistance;
			float startScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = gallery.getSelectedView();
				if (view instanceof NettedImageView) {
					gallery.currentImageView = (NettedImageView)view;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						startDistance = 0;
						startScale = gallery.currentImageView.getScale();
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							float dx = event.getX(0) - event.getX(1);
							float dy = event.getY(0) - event.getY(1);
							float currentDistance = (float) Math.sqrt(dx * dx + dy * dy);
							// The first two-finger move sets the baseline, and later moves scale
							// against it: baseline 200 px, now 300 px, start scale 1.0 gives 1.5.
							if(startDistance == 0){
								startDistance = currentDistance;
							} else{
								float scale = currentDistance / startDistance;
								float newScale = startScale * scale;
								// zoom pivot
								float px = dx + event.getX(1);
								// dx + getX(1) reduces to getX(0), so the pivot is the first
								// pointer's position.
								float py = dy + event.getY(1);
								gallery.currentImageView.zoomTo(newScale, px, py);
							}
						}
					}
				} else if (view instanceof NtPhotoImageView) {
					gallery.currentPhotoView = (com.lorrazo.common.image.photoviewer.NtPhotoImageView) view;
					gallery.currentPhotoView.ntPhotoImageViewTouchListener.onTouch(v, event);					
				}
				return false;
			}
		});
	}

	public NettedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof Activity) {
			screenWidth = ((Activity) (context)).getWindow()
					.getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = ((Activity) (context)).getWindow()
					.getWindowManager().getDefaultDisplay().getHeight();
		}
	}

	/**
	 * Panning applies only when the scaled image is wider or taller than the screen; otherwise
	 * Gallery scrolls as usual.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		final NettedGallery gallery = NettedGallery.this;
		View view = gallery.getSelectedView();
		if (view instanceof NettedImageView) {
			currentImageView = (NettedImageView)view;
			float[] value = new float[9];
			currentImageView.getImageMatrix().getValues(value);
			float width = (float)currentImageView.getImageWidth() * currentImageView.getScale();
			float height = (float)currentImageView.getImageHeight() * currentImageView.getScale();

			if ((int)width > screenWidth || (int)height > screenHeight) {
				// Index 2 of the matrix values is the x translation, so left and right are the
				// image's horizontal edges.
				float left = value[2];
				float right = width + left;

				Rect r = new Rect();
				currentImageView.getGlobalVisibleRect(r);
				
				// Positive dx means the finger moves left; Gallery scrolls if this view is offset
				// from the left screen edge or the image's right edge is already on screen, else
				// the image pans.
				if (dx > 0) {// 左滑动
					if(r.left > 0){
						Rsuper(e1, e2, dx, dy);
						System.out.println("super 2");
					}else if (right < screenWidth) {
						Rsuper(e1, e2, dx, dy);
						System.out.println("super 3");
					} else {
						currentImageView.postTranslate(-dx, -dy);
					}
				} else if (dx < 0) {// 向右滑动
					if(r.right < screenWidth){
						Rsuper(e1, e2, dx, dy);
						System.out.println("super 4");
					}else if (left > 0) {
						Rsuper(e1, e2, dx, dy);
						System.out.println("super 5");
					} else {
						currentImageView.postTranslate(-dx, -dy);
					}
				}
			} else {
				Rsuper(e1, e2, dx, dy);
				System.out.println("super 1");
			}
		} else {
			Rsuper(e1, e2, dx, dy);
		}
		// Returns false whichever branch ran.
		return false;
	}
	
	/**
	 * Gives the branches above a way to run Gallery's own scrolling.
	 */
	public void Rsuper(MotionEvent e1, MotionEvent e2, float dx, float dy){
		super.onScroll(e1, e2, dx, dy);
	}

	/**
	 * True when the finger moved right, which maps to the left key and the previous item.
	 */
	private static boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		float min = 1.0f;
		if (Math.abs(e2.getX() - e1.getX()) > min) {
			// A simulated key press moves the selection by exactly one item instead of flinging
			// across several.
			onKeyDown(
					isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
							: KeyEvent.KEYCODE_DPAD_RIGHT, null);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event reaches the detector so double taps are seen.
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP){
			View view = getSelectedView();
			if (view instanceof NettedImageView) {
				currentImageView = (NettedImageView) view;
				final float width = (float)currentImageView.getImageWidth() * currentImageView.getScale();
				final float height = (float)currentImageView.getImageHeight() * currentImageView.getScale();
				if ((int) width > screenWidth || (int) height > screenHeight) {
					float[] value = new float[9];
					currentImageView.getImageMatrix().getValues(value);
					// Index 5 is the y translation: top 30 shifts up by 30 over 200 ms, and bottom
					// 700 on an 800 px screen shifts down by 100; both checks can fire.
					float top = value[5];
					float bottom = height + top;
					if (top > 0) {
						currentImageView.postTranslateDur(-top, 200);
					}
					Log.i("manga", "bottom:" + bottom);
					if (bottom < screenHeight) {
						currentImageView.postTranslateDur(screenHeight - bottom, 200);
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	private class NettedSimpleGesture extends GestureDetector.SimpleOnGestureListener {

		private NettedGallery gallery = NettedGallery.this;
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = gallery.getSelectedView();
			if(view instanceof NettedImageView){
				gallery.currentImageView = (NettedImageView)view;
				
				// Above the view's scale rate it zooms back to that rate, otherwise to 1.0, around
				// the screen centre over 200 ms.
				if(gallery.currentImageView.getScale() > gallery.currentImageView.getScaleRate()){
					gallery.currentImageView.zoomTo(gallery.currentImageView.getScaleRate(), screenWidth / 2, screenHeight / 2, 200);
				}else {
					gallery.currentImageView.zoomTo(1.0f, screenWidth / 2, screenHeight / 2, 200);
				}
			}
			return true;
		}
	}
}
