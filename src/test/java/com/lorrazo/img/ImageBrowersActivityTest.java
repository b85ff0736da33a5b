/*
 * Opens ImageBrowersActivity from extras listing three network pictures with pos 2. It checks the
 * ViewPager's start page, the counter, paging, and saving the shown large picture into
 * MyGallery.SAVE_DIR. The save is clicked only after the image cache holds the large URL of the
 * shown page.
 */
package com.lorrazo.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * ImageBrowersActivity started with the extras the image viewers take (no act:// URL can carry
 * the lists), on pictures of the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowersActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void pagerStartsAtPosAndSavesTheShownNetworkImage() throws Exception {
        ArrayList<String> small = new ArrayList<String>();
        ArrayList<String> large = new ArrayList<String>();
        // picIds 1 to 3, with sizeType=1 in the small list and sizeType=3 in the large list.
        for (int id = 1; id <= 3; id++) {
            small.add(UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic&picId=" + id + "&sizeType=1");
            large.add(UserApp.getBaServerUrl() + "ctweixun.nx?action=getPic&picId=" + id + "&sizeType=3");
        }
        Bundle bd = new Bundle();
        bd.putStringArrayList("images", small);
        bd.putStringArrayList("images2", large);
        bd.putString("type", "net");
        bd.putInt("pos", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowersActivity.class).putExtras(bd);
        ImageBrowersActivity act = Robolectric.buildActivity(ImageBrowersActivity.class, intent).setup().get();
        // Drains the main looper so the pager and counter are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) act.findViewById(R.id.viewPager);
        TextView num = (TextView) act.findViewById(R.id.pic_num);
        View save = act.findViewById(R.id.save);
        // pos is one-based, so 2 opens page index 1 and shows 2|3.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2|3", num.getText().toString());
        assertEquals(View.VISIBLE, save.getVisibility());

        // Moving to the last page updates the counter to 3|3.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3|3", num.getText().toString());

        // the shown page's large picture is loaded from the backend, then saved
        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds, idling the looper every 50 ms, for the large picture of page
        // index 2.
        while (CtWebImageLoader.loadImageOfUrlFromCache(large.get(2), null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File dir = new File(MyGallery.SAVE_DIR);
        // Files already present are counted first, and a missing folder counts as zero.
        int before = dir.isDirectory() ? dir.list().length : 0;
        save.performClick();
        // Only the start of the toast is checked, and the actual text becomes the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("保存成功"));
        // Exactly one new file must be saved.
        assertEquals(before + 1, dir.list().length);
    }
}
