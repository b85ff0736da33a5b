/*
 * Exercises NettedGallery gestures over three 2000 by 3000 pictures in a full-screen activity.
 * With NettedImageView pages, a picture starts scaled to fit, a double tap zooms it to scale 1 and
 * a fling selects the next page. With NtPhotoImageView pages, a two-finger spread sent straight to
 * the view's touch listener scales the image matrix by the ratio of finger distances. The clock is
 * moved by hand so the gallery's animations finish.
 */
package com.lorrazo.common.image.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorrazo.common.image.photoviewer.NtPhotoImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NettedGalleryTest {

    /** a gallery of big pictures, in a screen of its own, laid out */
    private static NettedGallery gallery(final boolean photoViews) {
        final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The gallery is built in code, so it gets an empty attribute set.
        final NettedGallery g = new NettedGallery(act, Robolectric.buildAttributeSet().build());
        g.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return 3; }
            @Override public Object getItem(int position) { return position; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                // A new view is made on every call and convertView is not reused; photoViews picks
                // which image view class the pages use.
                ImageView v = photoViews ? new NtPhotoImageView(act) : new NettedImageView(act);
                v.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                v.setImageDrawable(new BitmapDrawable(act.getResources(), Bitmap.createBitmap(2000, 3000, Bitmap.Config.ARGB_8888)));
                return v;
            }
        });
        act.setContentView(g);
        // Idling lets layout run, so the gallery and its selected view have sizes before the tests
        // read them.
        shadowOf(Looper.getMainLooper()).idle();
        return g;
    }

    /**
     * Builds a one-pointer event with the given down time and event time. It is dispatched through
     * the view so normal routing applies, then recycled.
     */
    private static void send(View v, long down, long t, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(down, t, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Lets time pass in 10 ms steps. Gallery's own scroll animation posts itself again at once
     * until its scroller ends, so the clock is moved on between the runs (idleFor would never
     * get past such a task).
     */
    private static void pass(int ms) {
        for (int i = 0; i < ms / 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // At most 10 tasks run per 10 ms step, so a task that reposts itself cannot keep one
            // step running forever.
            for (int k = 0; k < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); k++)
                shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * MSCALE_X of the image matrix is the horizontal scale applied to the picture.
     */
    private static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    @Test
    public void doubleTapZoomsThePictureAndAFlingTurnsThePage() {
        NettedGallery g = gallery(false);
        NettedImageView img = (NettedImageView) g.getSelectedView();
        // getScaleRate is the fit-to-screen scale. The test expects it below 1 for these large
        // pictures, and expects it as the starting scale.
        float fit = img.getScaleRate();
        assertTrue(fit < 1.0f);
        assertEquals(fit, img.getScale(), 0.001f);
        float cx = g.getWidth() / 2f, cy = g.getHeight() / 2f;

        // Two down/up pairs 150 ms apart at the centre form a double tap. pass(400) then lets the
        // zoom animation end at scale 1.
        long t = SystemClock.uptimeMillis();
        send(g, t, t, MotionEvent.ACTION_DOWN, cx, cy);
        send(g, t, t + 50, MotionEvent.ACTION_UP, cx, cy);
        send(g, t + 150, t + 150, MotionEvent.ACTION_DOWN, cx, cy);
        send(g, t + 150, t + 200, MotionEvent.ACTION_UP, cx, cy);
        pass(400);
        assertEquals(1.0f, img.getScale(), 0.001f);

        // a swipe to the left shows the next picture
        MotionEvent e1 = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, cy, 0);
        MotionEvent e2 = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, cy, 0);
        assertTrue(g.onFling(e1, e2, -2000, 0));
        // 1000 ms of steps let the page scroll settle on item 1.
        pass(1000);
        assertEquals(1, g.getSelectedItemPosition());
    }

    @Test
    public void twoFingersSpreadingZoomAPhotoView() {
        NettedGallery g = gallery(true);
        NtPhotoImageView img = (NtPhotoImageView) g.getSelectedView();
        float before = scale(img);
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        float cy = g.getHeight() / 2f;
        // The finger pairs are 40, 80 and 160 pixels apart (140-100, 160-80, 200-40). 160/40 = 4,
        // so the final scale should be four times the start, within 1%.
        float[][] moves = {{100, 140}, {80, 160}, {40, 200}};
        // Events go straight to the view's touch listener rather than through the gallery. The
        // first is a one-finger DOWN at x 100.
        img.ntPhotoImageViewTouchListener.onTouch(g, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, cy, 0));
        for (int i = 0; i < moves.length; i++) {
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = moves[i][0];
            pc[0].y = cy;
            pc[1].x = moves[i][1];
            pc[1].y = cy;
            // The first event puts pointer index 1 down, with the index shifted into the action
            // bits; the later events are moves of both fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // The arguments are 2 pointers with their ids and coordinates, meta and button state
            // 0, x and y precision 1, and device id, edge flags, source and flags all 0.
            img.ntPhotoImageViewTouchListener.onTouch(g, MotionEvent.obtain(t, t + 10 * (i + 1), action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // the fingers went from 40 to 160 px apart
        assertEquals(before * 4, scale(img), before * 0.01f);
    }
}
