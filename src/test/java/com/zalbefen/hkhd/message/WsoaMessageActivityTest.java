package com.zalbefen.hkhd.message;

import static com.lorrazo.wsoa_job.OfficeTestSupport.login;
import static com.lorrazo.wsoa_job.OfficeTestSupport.open;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user's messages, from the list that APP_SETTINGS.MY_MESSAGES.CVID names. */
@RunWith(RobolectricTestRunner.class)
public class WsoaMessageActivityTest {
    static final String URL = "act://" + WsoaMessageActivity.class.getName() + "/";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theUsersMessagesAreListed() throws Exception {
        login();
        WsoaMessageActivity act = open(URL);
        assertEquals("我的消息", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        // The entries after the column key are the message titles expected for the test user, in
        // order.
        shows(act.frgWxList.theListAdapter, "标题", "订单已确认", "运价调整");
    }

    @Test
    public void withoutLoginTheListSaysSo() throws Exception {
        WsoaMessageActivity act = open(URL);
        // The refusal arrives asynchronously, so the test waits for any toast before comparing the
        // latest one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未登录或登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The refused load leaves the adapter empty rather than holding stale rows.
        assertEquals(0, act.frgWxList.theListAdapter.getCount());
    }
}
