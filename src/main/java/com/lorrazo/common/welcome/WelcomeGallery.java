/*
 * A Gallery that caps horizontal fling speed so one swipe moves the guide images only a short
 * distance. The cap is first set in the constructors from the screen width, then recomputed on
 * every fling from the view's own width before the velocity is clamped and passed on.
 */
package com.lorrazo.common.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Gallery;

import com.lorrazo.ba.ct.UserApp;

public class WelcomeGallery extends Gallery {

    private int maxFlingSpeed = 1024;

    public WelcomeGallery(Context context) {
        super(context);
        initWidth();
    }

    public WelcomeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidth();
    }

    public WelcomeGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidth();
    }

    private void initWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        maxFlingSpeed = outMetrics.widthPixels << 1;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // For a 400-pixel-wide view the cap is 1000, so a fling of -3000 becomes -1000 and one of
        // 500 is left unchanged.
        maxFlingSpeed = (int) Math.round(getWidth() * 2.5);
        if (velocityX < -maxFlingSpeed) {
            velocityX = -maxFlingSpeed;
        } else if (velocityX > maxFlingSpeed) {
            velocityX = maxFlingSpeed;
        }
        UserApp.LogD("Welcome flip: " + velocityX);
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
