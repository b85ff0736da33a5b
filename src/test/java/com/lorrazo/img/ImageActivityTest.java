/*
 * Starts ImageActivity from the extras images, pos and type, plus images2 for network pictures. It
 * then checks the gallery selection, the counter text, pinch zoom and saving on long press. start
 * builds the activity from an intent and drains the main looper, so work queued during setup has
 * run before any check. The network test polls the image cache and the toast with real sleeps
 * because the picture arrives asynchronously.
 */
package com.lorrazo.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * ImageActivity started with the extras its callers build: local files as WxPublishActivity
 * passes them, and pictures of the backend stand-in as the weixun message views pass them.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Holds the PNG files of the local test, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ImageActivity start(Bundle bd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
        intent.putExtras(bd);
        ImageActivity act = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        // Runs what setup queued on the main looper before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Builds a two-finger event with both pointers at y 300, the first at x 100 and the second gap
     * pixels to its right.
     */
    private static MotionEvent pinch(int action, float gap) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = 100;
        pc[0].y = 300;
        pc[1].x = 100 + gap;
        pc[1].y = 300;
        // The arguments after the pointer arrays are metaState, buttonState, x and y precision of
        // 1, deviceId, edgeFlags, source and flags, all zero.
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void localImagesSwipeAndZoom() throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            File f = tmp.newFile("img" + i + ".png");
            // Widths 40, 41 and 42 make the three files differ.
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        Bundle bd = new Bundle();
        bd.putStringArrayList("images", paths);
        // pos is one-based, so 2 selects gallery index 1 and shows 2/3.
        bd.putInt("pos", 2);
        bd.putString("type", "local");
        ImageActivity act = start(bd);

        MyGallery gallery = (MyGallery) act.findViewById(R.id.mygallery);
        TextView sum = (TextView) act.findViewById(R.id.pic_sum);
        assertTrue(gallery.getAdapter() instanceof LocalGalleryAdapter);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals("2/3", sum.getText().toString());

        // swipe left: one image on
        gallery.onFling(null, null, -3000, 0);
        // A fling with x velocity of -3000 goes left and moves the selection from index 1 to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals("3/3", sum.getText().toString());

        // pinch out by a fifth of the screen height: the image view grows by a fifth
        int h = act.getResources().getDisplayMetrics().heightPixels;
        int w = act.getResources().getDisplayMetrics().widthPixels;
        // The second pointer goes down 100 px from the first, which is the starting spread.
        gallery.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Moving to 100 + h/5 widens the spread by a fifth of the screen height, which should
        // scale the view to 1.2 times the screen. For example, a 1000 px high screen gives a 200
        // px stretch and a 1200 px height.
        gallery.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 100 + h / 5f));
        View img = gallery.getSelectedView();
        assertTrue(img instanceof MyImageView);
        // A delta of 2 px allows for rounding in the scaled sizes.
        assertEquals((int) (w * 1.2f), img.getLayoutParams().width, 2);
        assertEquals((int) (h * 1.2f), img.getLayoutParams().height, 2);
    }

    @Test
    public void networkImageFromTheBackendIsSavedOnLongPress() throws Exception {
        ArrayList<String> small = new ArrayList<String>();
        ArrayList<String> large = new ArrayList<String>();
        for (int id = 2; id <= 3; id++) {
            // small takes the sizeType=1 URLs and large the sizeType=3 URLs, for picIds 2 and 3.
            small.add(UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic&picId=" + id + "&sizeType=1&loadingImgRes=pic_ico");
            large.add(UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic&picId=" + id + "&sizeType=3&loadingImgRes=pic_ico");
        }
        Bundle bd = new Bundle();
        bd.putStringArrayList("images", small);
        bd.putStringArrayList("images2", large);
        bd.putString("type", "net");
        // pos 2 selects the last of the two pictures.
        bd.putInt("pos", 2);
        ImageActivity act = start(bd);
        MyGallery gallery = (MyGallery) act.findViewById(R.id.mygallery);
        assertEquals("2/2", ((TextView) act.findViewById(R.id.pic_sum)).getText().toString());

        // the large picture comes from the backend into the image cache
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, idling the looper every 50 ms, until the large URL of the
        // shown picture is in the cache.
        while (CtWebImageLoader.loadImageOfUrlFromCache(large.get(1), null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the picture did not arrive within the ten seconds.
        assertTrue(CtWebImageLoader.loadImageOfUrlFromCache(large.get(1), null) != null);

        File dir = new File(MyGallery.SAVE_DIR);
        // Counts the files already in the save folder so earlier runs do not matter, and a missing
        // folder counts as zero.
        int before = dir.isDirectory() ? dir.list().length : 0;
        // The long press with a null event starts saving the shown picture, and its outcome
        // arrives as a toast that the loop below waits for.
        gallery.onLongPress(null);
        end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one new file must be written.
        assertEquals(before + 1, dir.list().length);
    }
}
