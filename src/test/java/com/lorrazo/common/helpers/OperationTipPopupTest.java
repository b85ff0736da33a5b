/*
 * Registers an operation tip for ShowWebView and checks that resuming the screen shows it as a
 * PopupWindow once per registered version. The shown version is stored in a shared preference
 * keyed by the activity class name. The same activity controller is paused and resumed to
 * re-check. A tap closes the tip, and a nonzero delay makes it close by itself.
 */
package com.lorrazo.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.webview.ShowWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OperationTipPopupTest {

    /**
     * Resumes the screen, then moves 300 ms of looper time so a posted show can run. It returns
     * the latest popup the application recorded, which is the earlier one when nothing new was
     * shown.
     */
    private static PopupWindow popupAfterResume(ActivityController<ShowWebView> ctl) {
        ctl.resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void aScreensTipShowsOnceForEachVersion() {
        // The arguments are the activity class name, a layout name, version "1" and a delay of 0.
        // With a delay of 0 the tip stays until it is tapped.
        OperationTipPopup.registerActOperationTip(ShowWebView.class.getName(), "act_comm_ct_treeview_item", "1", 0);
        Intent it = new Intent().putExtra("url", "http://localhost/a.html");
        ActivityController<ShowWebView> ctl = Robolectric.buildActivity(ShowWebView.class, it).create().start();
        PopupWindow tip = popupAfterResume(ctl);
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        // Showing the tip writes its version under the key built from the activity class name.
        assertEquals("1", UserApp.curApp().getSharePrefParamValue("APP_CONFIG.OPERATION_TIP_POPUPED_VERSION." + ShowWebView.class.getName(), null));
        // a tap closes it
        tip.getContentView().performClick();
        assertFalse(tip.isShowing());

        // the same version does not show again, also after a new registration
        OperationTipPopup.registerActOperationTip(ShowWebView.class.getName(), "act_comm_ct_treeview_item", "1", 0);
        ctl.pause();
        // assertSame proves no new popup appeared, because the stored version already equals "1".
        assertSame(tip, popupAfterResume(ctl));

        // a new version shows again, and closes by itself after its delay
        OperationTipPopup.registerActOperationTip(ShowWebView.class.getName(), "act_comm_ct_treeview_item", "2", 1000);
        ctl.pause();
        PopupWindow tip2 = popupAfterResume(ctl);
        // Version "2" differs from the stored "1", so resuming shows a new popup.
        assertNotSame(tip, tip2);
        assertTrue(tip2.isShowing());
        // These 1000 ms match the delay given at registration, after which the tip closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(tip2.isShowing());
    }
}
