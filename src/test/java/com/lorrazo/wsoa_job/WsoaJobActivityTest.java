package com.lorrazo.wsoa_job;

import static com.lorrazo.wsoa_job.OfficeTestSupport.login;
import static com.lorrazo.wsoa_job.OfficeTestSupport.nextStarted;
import static com.lorrazo.wsoa_job.OfficeTestSupport.open;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.webPage;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lorrazo.wsoa_approval.WsoaCCApprovalActivity;
import com.lorrazo.wsoa_approval.WsoaMyApprovalActivity;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.contact.WsoaContactActivity;
import com.zalbefen.hkhd.message.WsoaMessageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The office home, opened by its act:// URL: the to-do list and the shortcut buttons. */
@RunWith(RobolectricTestRunner.class)
public class WsoaJobActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Clicks the view, then reduces the intent that started to a string: the class name, then "?"
     * plus the noticeType extra and "?" plus the type extra when present. For example, a notice
     * intent with noticeType "3" and no type gives "...WsoaNoticeActivity?3". Each click is
     * expected to start exactly one activity, because the next started intent is taken off the
     * list.
     */
    private static String click(WsoaJobActivity act, int id) {
        act.findViewById(id).performClick();
        Intent it = nextStarted();
        return it.getComponent().getClassName() + (it.hasExtra("noticeType") ? "?" + it.getStringExtra("noticeType") : "")
                + (it.hasExtra("type") ? "?" + it.getStringExtra("type") : "");
    }

    @Test
    public void homeListsTheToDoAndItsButtonsOpenTheOfficeScreens() throws Exception {
        login();
        WsoaJobActivity act = open("act://" + WsoaJobActivity.class.getName() + "/");
        assertEquals("办公", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        shows(act.frgWxList.theListAdapter, "标题", "差旅报销");

        assertEquals(WsoaEmailActivity2.class.getName(), click(act, R.id.btn_email));
        assertEquals(WsoaNoticeActivity.class.getName(), click(act, R.id.btn_notice));
        assertEquals(WsoaJournalActivity.class.getName(), click(act, R.id.btn_journal));
        // The same notice activity as btn_notice, told apart only by the noticeType extra.
        assertEquals(WsoaNoticeActivity.class.getName() + "?3", click(act, R.id.btn_notice3));
        assertEquals(WsoaMyApprovalActivity.class.getName(), click(act, R.id.btn_myapproval));
        // The type extra, not noticeType, carries the 2 here.
        assertEquals(WsoaCCApprovalActivity.class.getName() + "?2", click(act, R.id.btn_approval2));
        assertEquals(WsoaContactActivity.class.getName(), click(act, R.id.btn_contact));
        assertEquals(WsoaMessageActivity.class.getName(), click(act, R.id.btn_message));
        // a row opens its approval page
        act.frgWxList.xListView.performItemClick(null, act.frgWxList.xListView.getHeaderViewsCount(), 0);
        // The position passed is getHeaderViewsCount(), so the click lands on the first data row
        // and not on a list header.
        assertEquals("/ct/viewCtcontent.nx?ctAction=View&cvId=10000624&itemId=1", webPage(nextStarted()));
        // the approval button opens the approvals page
        act.findViewById(R.id.btn_approval).performClick();
        // The expected query is compared as a string, so the parameter order matters: itemId comes
        // first here, unlike the row's page.
        assertEquals("/ct/viewCtcontent.nx?itemId=1&ctAction=View&cvId=10000044", webPage(nextStarted()));
    }
}
