/*
 * Sends a touch-down and a touch-up 40 ms later at the centre of a view, so touch listeners see a
 * tap rather than a click call.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on the middle of a view. */
final class MapTouch {
    private MapTouch() {
    }

    static void tap(View v) {
        // Each coordinate is floored at 10, so a view 6 pixels wide is touched at x 10, not 3.
        int x = Math.max(v.getWidth() / 2, 10), y = Math.max(v.getHeight() / 2, 10);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
    }
}
