package com.lorrazo.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CvtActivity;
import com.lorrazo.common.webview.ShowWebView;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotifyBarHelperTest {
    /**
     * The notices and list rows asserted below are fetched from the backend this rule provides for
     * each test.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /** a screen with a notice bar: the bar view and its text, found by name */
    public static class HostActivity extends Activity {
        TextView message;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The views are built in code; only the ids layout_notifybar and message_tx matter,
            // since those are what the bar finds.
            LinearLayout root = new LinearLayout(this);
            LinearLayout bar = new LinearLayout(this);
            bar.setId(R.id.layout_notifybar);
            message = new TextView(this);
            message.setId(R.id.message_tx);
            bar.addView(message);
            root.addView(bar);
            setContentView(root);
        }
    }

    /**
     * Polls up to 200 times at 20 ms, about 4 s, idling the main looper each time so results
     * posted from background threads are applied. The final assert makes a timeout fail showing
     * the last text seen.
     */
    private static void waitFor(TextView tv, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !text.equals(tv.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, tv.getText().toString());
    }

    @Test
    public void barRotatesTheServersNoticesAndOpensOne() throws Exception {
        HostActivity act = Robolectric.buildActivity(HostActivity.class).setup().get();
        // gotoURL returns true when it handled the URL.
        assertTrue(AppUrlManager.gotoURL(act, null, "app://init_notify_bar/"));
        // the newest notice first, then the next one after the interval
        waitFor(act.message, "公告：端午节放假安排");
        // Moving the looper clock 4000 ms forward passes the rotation interval. waitFor then
        // covers any work that the switch posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        waitFor(act.message, "培训计划：危险品操作培训");

        // Tapping the bar opens whichever notice it is showing now, here the second one.
        act.findViewById(R.id.layout_notifybar).performClick();
        Intent it = shadowOf(act).getNextStartedActivity();
        assertEquals(ShowWebView.class.getName(), it.getComponent().getClassName());
        assertEquals("培训计划：危险品操作培训", it.getStringExtra("title"));
        // Only the prefix is fixed because a token follows tk=. The first argument prints the
        // actual URL if the check fails.
        assertTrue(it.getStringExtra("url"), it.getStringExtra("url").startsWith(
                UserApp.getServerUrl() + "ct/viewCtcontent.nx?ctAction=View&cvId=10000622&itemId=3&tk="));
        assertTrue(it.getStringExtra("btn_url").startsWith("act://cvt/?cv_finish_parent=1&cvtId=16953&layout=act_comm_notice_list"));

        // the page's "more" button lists all the notices
        ShowWebView page = Robolectric.buildActivity(ShowWebView.class, it).setup().get();
        page.findViewById(R.id.right_layout).performClick();
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(CvtActivity.class.getName(), more.getComponent().getClassName());
        CvtActivity list = Robolectric.buildActivity(CvtActivity.class, more).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.ct_field_cvtlist);
        // The list loads in the background, so the same 200 × 20 ms polling runs until an adapter
        // with rows exists.
        for (int i = 0; i < 200 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, lv.getAdapter().getCount());
        // Row 1 is the notice the bar showed second.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("培训计划：危险品操作培训", ((TextView) row.findViewById(R.id.ct_field_hint)).getText().toString());
    }
}
