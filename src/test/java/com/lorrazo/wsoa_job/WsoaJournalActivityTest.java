/*
 * Robolectric tests of the work journal list against a backend that each test starts from its
 * stored data. The first test writes an entry the way the web page would. It opens the add page in
 * a web view activity, posts the save form straight to the backend, and fires the page's native
 * bridge call. It then checks that the journal list shows the new title on top after resuming. The
 * second test seeds nine entries, then checks paging, the footer hints and delete by long press
 * with a confirm dialog. Both need login before opening the screen.
 */
package com.lorrazo.wsoa_job;

import static com.lorrazo.wsoa_job.OfficeTestSupport.footerHint;
import static com.lorrazo.wsoa_job.OfficeTestSupport.login;
import static com.lorrazo.wsoa_job.OfficeTestSupport.openCtl;
import static com.lorrazo.wsoa_job.OfficeTestSupport.post;
import static com.lorrazo.wsoa_job.OfficeTestSupport.rows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.webPage;
import static com.zalbefen.hkhd.backend.BackendRule.nextStarted;
import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.lorrazo.hkhd_common.activity.CommonWebViewActivity;
import com.lorrazo.hkhd_common.activity.CommonWebViewFragment;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The work journal: its list, a new entry written in the web page, paging, delete by long press. */
@RunWith(RobolectricTestRunner.class)
public class WsoaJournalActivityTest {
    static final String URL = "act://" + WsoaJournalActivity.class.getName() + "/";
    /**
     * Path of the save request that post() sends; the add button's page carries the same ctAction,
     * cvId and itemId=-1, but through viewCtcontent.nx.
     */
    static final String SAVE = "ct/utf8cv.nx?isWM=1&ctAction=New&cvId=10000462&itemId=-1";

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void aNewEntryWrittenInTheWebPageShowsInTheList() throws Exception {
        login();
        ActivityController<WsoaJournalActivity> ctl = openCtl(URL);
        WsoaJournalActivity act = ctl.get();
        assertEquals("日志", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        shows(act.frgWxList.theListAdapter, "标题", "周六工作日志", "周五工作日志");

        act.findViewById(R.id.btn_add_journal).performClick();
        Intent page = nextStarted();
        assertEquals("/ct/viewCtcontent.nx?ctAction=New&cvId=10000462&itemId=-1", webPage(page));
        // The journal activity is paused while the web page is in front, so the later resume is
        // what is expected to refresh its list.
        ctl.pause();
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, page).setup().get();
        // Runs the web view activity's pending main-thread setup, so its fragment and web view
        // exist before they are used.
        ShadowLooper.idleMainLooper();
        // the page's form saves the entry, then the page tells the app through its bridge and closes
        assertTrue(post(SAVE, "AddParam_title=%E5%91%A8%E4%B8%80&AddParam_content=x").contains("\"resultCode\":\"0\""));
        // The bridge object registered under the name BaNative is fetched from the shadow web view
        // and called as the page's script would call it, with operation "1".
        CommonWebViewFragment frg = (CommonWebViewFragment) web.findCtFragmentByTag("frg_webview");
        ((CommonWebViewFragment.IsqJavascriptInterface) shadowOf(frg.webView).getJavascriptInterface("BaNative"))
                .ct_call_native("operation", "1");
        assertTrue(web.isFinishing());
        ctl.resume();
        // The new entry is expected first, ahead of the two entries in the stored data.
        shows(act.frgWxList.theListAdapter, "标题", "周一", "周六工作日志", "周五工作日志");
    }

    @Test
    public void theListPagesByItsPageSizeAndALongPressDeletes() throws Exception {
        login();
        // Nine new entries plus the two stored ones make eleven: a first page of ten and a second
        // page with one row.
        for (int i = 1; i <= 9; i++)
            post(SAVE, "AddParam_title=n" + i + "&AddParam_content=x");
        ActivityController<WsoaJournalActivity> ctl = openCtl(URL);
        final WsoaJournalActivity act = ctl.get();
        // The loader answers on a background thread, so waitFor runs the main looper until the
        // first page of ten rows is in.
        waitFor(() -> act.frgWxList.theListAdapter.getCount() == 10);
        // 查看更多 in the footer means another page remains; after the second page it reads 没有更多内容.
        assertEquals("查看更多", footerHint(act.frgWxList.xListView));
        act.frgWxList.loadNextPage();
        waitFor(() -> act.frgWxList.theListAdapter.getCount() == 11);
        assertEquals("没有更多内容", footerHint(act.frgWxList.xListView));
        // The oldest stored entry is the single row of the second page, at index 10.
        assertEquals("周五工作日志", rows(act.frgWxList.theListAdapter, "标题").get(10));

        String first = rows(act.frgWxList.theListAdapter, "标题").get(0);
        // Position 1 is passed with a null view; the test expects it to delete the row read at
        // adapter index 0.
        act.frgWxList.xListView.getOnItemLongClickListener().onItemLongClick(act.frgWxList.xListView, null, 1, 0);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除？", ((TextView) dlg.findViewById(android.R.id.message)).getText().toString());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs off the main thread, so the success toast and the count dropping back to
        // ten are awaited one after the other.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> act.frgWxList.theListAdapter.getCount() == 10);
        assertFalse(rows(act.frgWxList.theListAdapter, "标题").contains(first));
    }
}
