package com.lorrazo.common.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperGuideActivityTest {

    /**
     * welcome_guide_imgs is static and so outlives a test; clearing it keeps one test's images
     * from reaching the next.
     */
    @After
    public void noGuide() {
        OperGuideActivity.welcome_guide_imgs = null;
    }

    @Test
    public void guidePagesThroughItsImagesAndClosesOnTheLast() {
        // The array is filled before the screen is created, since its adapter count comes from it.
        OperGuideActivity.welcome_guide_imgs = new int[]{R.drawable.comm_dian, R.drawable.comm_group_on, R.drawable.comm_group_off};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.gotoURL(host, null, "act://guide/"));
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(OperGuideActivity.class.getName(), it.getComponent().getClassName());
        OperGuideActivity act = Robolectric.buildActivity(OperGuideActivity.class, it).setup().get();
        WelcomeGallery g = (WelcomeGallery) act.findViewById(R.id.welcome_img);
        assertEquals(3, g.getAdapter().getCount());

        g.performItemClick(g.getSelectedView(), 0, 0);
        // A tap on the first image leaves the guide open.
        assertFalse(act.isFinishing());
        g.setSelection(2);
        // The selection listener is called by hand, so the screen records position 2 as current
        // before the tap.
        g.getOnItemSelectedListener().onItemSelected(g, g.getSelectedView(), 2, 2);
        g.performItemClick(g.getSelectedView(), 2, 2);
        assertTrue(act.isFinishing());
    }
}
