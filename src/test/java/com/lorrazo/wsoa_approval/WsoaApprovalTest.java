/*
 * Tests the approval screens that are opened through app and act URLs. The my-approvals screen has
 * two tabs, each a list fragment taken from the activity's adapter; shows waits until a list holds
 * exactly the expected titles, in order. A search on one tab filters only that tab, and clearing
 * restores it. Opening a to-do item marks it read and starts the web page for the item. The
 * started-by-me and copied-to-me lists are one activity type, chosen by the type parameter.
 */
package com.lorrazo.wsoa_approval;

import static com.lorrazo.wsoa_job.OfficeTestSupport.login;
import static com.lorrazo.wsoa_job.OfficeTestSupport.nextStarted;
import static com.lorrazo.wsoa_job.OfficeTestSupport.open;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.webPage;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lorrazo.wsoa_job.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Approvals by the job lib loader's URLs: to do / done with search, started by me / copied to me. */
@RunWith(RobolectricTestRunner.class)
public class WsoaApprovalTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void myApprovalsToDoAndDoneAreSearchedAndOpened() throws Exception {
        login();
        WsoaMyApprovalActivity act = open("app://wsoa_myapproval/");
        assertEquals("我的审批", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        // The second tab holds the done approvals.
        assertEquals("已审批", act.tabLayout.getTabAt(1).getText().toString());
        WsoaMyApprovalListFragment todo = (WsoaMyApprovalListFragment) act.adapter.getItem(0);
        WsoaMyApprovalListFragment done = (WsoaMyApprovalListFragment) act.adapter.getItem(1);
        // The to-do tab shows only this title, while the done tab below shows another.
        shows(todo.theListAdapter, "标题", "差旅报销");
        shows(done.theListAdapter, "标题", "采购申请");

        // The keyword matches a to-do title but not any done one, so the done tab ends up empty.
        done.et_search.setText("差旅");
        done.iv_search.performClick();
        shows(done.theListAdapter, "标题");
        // Clearing the search loads the done tab's full list again.
        done.iv_clear.performClick();
        shows(done.theListAdapter, "标题", "采购申请");

        // XListView positions count header rows, so the header count is the first data row.
        todo.xListView.performItemClick(null, todo.xListView.getHeaderViewsCount(), 0);
        // Opening the item sets its read flag to "1" in the row's map.
        assertEquals("1", todo.theListAdapter.getItemMap(0).get("是否已读"));
        assertEquals("/ct/viewCtcontent.nx?ctAction=View&cvId=10000624&itemId=1", webPage(nextStarted()));
    }

    @Test
    public void startedByMeAndCopiedToMe() throws Exception {
        login();
        WsoaCCApprovalActivity mine = open("act://wsoa_approval/?type=1");
        assertEquals("我发起的", ((TextView) mine.findViewById(R.id.middle_title)).getText().toString());
        shows(mine.frgWxList.theListAdapter, "标题", "请假申请");
        WsoaCCApprovalActivity cc = open("app://wsoa_approval/?type=2");
        assertEquals("抄送我的", ((TextView) cc.findViewById(R.id.middle_title)).getText().toString());
        shows(cc.frgWxList.theListAdapter, "标题", "用车申请");
        // Here the row view's own click handler opens the item, rather than an item click on the
        // list.
        cc.frgWxList.theListAdapter.getView(0, null, cc.frgWxList.xListView).performClick();
        assertEquals("/ct/viewCtcontent.nx?ctAction=View&cvId=10000624&itemId=4", webPage(nextStarted()));
    }
}
