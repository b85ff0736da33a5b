/*
 * Tests the mail screens: a two-tab screen with inbox and sent lists, and a single list screen.
 * Each tab is a list fragment from the activity's adapter, searched by typing into its field and
 * tapping its search icon. A search with no match empties the list and changes the footer hint;
 * clearing brings the full inbox back. Opening a mail sets its read flag and starts the web page
 * for that mail.
 */
package com.lorrazo.wsoa_job;

import static com.lorrazo.wsoa_job.OfficeTestSupport.footerHint;
import static com.lorrazo.wsoa_job.OfficeTestSupport.login;
import static com.lorrazo.wsoa_job.OfficeTestSupport.nextStarted;
import static com.lorrazo.wsoa_job.OfficeTestSupport.open;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.webPage;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mail: the inbox and sent tabs with their keyword search, and the single mail list. */
@RunWith(RobolectricTestRunner.class)
public class WsoaEmailTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Types the keyword and then taps the icon; the search starts only on the tap.
     */
    private static void search(WsosEmailListFragment frg, String key) {
        frg.et_search.setText(key);
        frg.iv_search.performClick();
    }

    @Test
    public void inboxAndSentAreSearchedByKeywordAndAMailOpensInTheWebPage() throws Exception {
        login();
        WsoaEmailActivity2 act = open("act://" + WsoaEmailActivity2.class.getName() + "/");
        assertEquals("邮件", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        assertEquals("收件箱", act.tabLayout.getTabAt(0).getText().toString());
        WsosEmailListFragment inbox = (WsosEmailListFragment) act.adapter.getItem(0);
        WsosEmailListFragment sent = (WsosEmailListFragment) act.adapter.getItem(1);
        // The inbox lists two mails in this order; the sent tab below has its own single mail.
        shows(inbox.theListAdapter, "标题", "本周舱位安排", "报价确认");
        shows(sent.theListAdapter, "标题", "回复：报价确认");
        // the unread mail has its dot
        View row = inbox.theListAdapter.getView(0, null, inbox.xListView);
        // Row 0 is unread, and the dot shows that.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_dian).getVisibility());

        search(inbox, "报价");
        shows(inbox.theListAdapter, "标题", "报价确认");
        // While a keyword is searched, the clear icon is visible.
        assertEquals(View.VISIBLE, inbox.iv_clear.getVisibility());
        search(inbox, "没有这封");
        shows(inbox.theListAdapter, "标题");
        // With no match, the footer shows the empty-mailbox hint instead of a load-more hint.
        assertEquals("暂时没有新邮件", footerHint(inbox.xListView));
        inbox.iv_clear.performClick();
        shows(inbox.theListAdapter, "标题", "本周舱位安排", "报价确认");

        // opening a mail marks it read at once
        inbox.xListView.performItemClick(null, inbox.xListView.getHeaderViewsCount(), 0);
        // The read flag is set in the row's map as the mail is opened, before the page is checked.
        assertEquals("1", inbox.theListAdapter.getItemMap(0).get("是否已读"));
        // Mails open under their own cvId in the shared web view page.
        assertEquals("/ct/viewCtcontent.nx?ctAction=View&cvId=10000522&itemId=1", webPage(nextStarted()));
    }

    @Test
    public void theSingleMailListShowsTheInbox() throws Exception {
        login();
        // The single-list screen keeps its search field and icon on the activity rather than on a
        // fragment.
        WsoaEmailActivity act = open("act://" + WsoaEmailActivity.class.getName() + "/");
        assertEquals("邮件", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        shows(act.frgWxList.theListAdapter, "标题", "本周舱位安排", "报价确认");
        act.et_search.setText("舱位");
        act.iv_search.performClick();
        // The keyword narrows the inbox to the one matching mail.
        shows(act.frgWxList.theListAdapter, "标题", "本周舱位安排");
    }
}
