/*
 * Checks the mine tab for the logged-in test user. It covers the real name, the order-count badges
 * drawn by QBadgeView, the screens its entries open and the receiver it drops when destroyed. It
 * also checks that a guest is sent to the login screen.
 */
package com.lorrazo.hkhd_account;

import static com.lorrazo.hkhd_account.MineTestSupport.login;
import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrazo.hkhd_account.bookInfo.OrderActivity;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import q.rorbin.badgeview.QBadgeView;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loggedIn() {
        login("test", "test123");
    }

    /** The text of the badge drawn on the view, or null when it has none. */
    private static String badgeOf(View target) throws Exception {
        ViewGroup box = (ViewGroup) target.getParent();
        // QBadgeView keeps its text in a private field, read here by reflection. The badge is
        // looked for among the target's siblings in its parent.
        Field text = QBadgeView.class.getDeclaredField("text");
        text.setAccessible(true);
        for (int i = 0; i < box.getChildCount(); i++)
            if (box.getChildAt(i) instanceof QBadgeView)
                return (String) text.get(box.getChildAt(i));
        return null;
    }

    @Test
    public void mineShowsTheUserAndOrderCountsAndLeadsOn() throws Exception {
        ActivityController<HKHDMineActivity> screen = Robolectric.buildActivity(HKHDMineActivity.class).setup();
        final HKHDMineActivity act = screen.get();
        assertEquals("测试用户", ((TextView) act.findViewById(R.id.tv_realname)).getText().toString());
        final View acting = act.findViewById(R.id.tv_act_acting);
        // The counts load asynchronously, so the first badge is awaited before both are read.
        waitFor(() -> badgeOf(acting) != null);
        assertEquals("2", badgeOf(acting));
        assertEquals("1", badgeOf(act.findViewById(R.id.tv_act_finish)));

        act.findViewById(R.id.tv_act_finish).performClick();
        Intent orders = nextStarted();
        assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
        // The finished-orders entry opens OrderActivity with Type set to Finish.
        assertEquals("Finish", orders.getStringExtra("Type"));
        act.findViewById(R.id.tv_editinfo).performClick();
        assertEquals(EditInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        act.findViewById(R.id.tv_reset_pass).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        act.findViewById(R.id.tv_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
        act.findViewById(R.id.tv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // closed, it listens for portrait changes no more
        screen.destroy();
        assertFalse(shadowOf(act.getApplication()).hasReceiverForIntent(new Intent("CHANGETX")));
    }

    @Test
    public void aGuestIsSentToTheLoginScreen() {
        // With the user marked logged out before the screen is built, the screen finishes at once
        // and starts the login screen.
        com.lorrazo.ba.ct.UserApp.curApp().setIsLoggedIn(false);
        HKHDMineActivity act = Robolectric.buildActivity(HKHDMineActivity.class).setup().get();
        assertTrue(act.isFinishing());
        assertEquals(HKHDLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
