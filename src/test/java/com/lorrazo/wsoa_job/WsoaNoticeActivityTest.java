package com.lorrazo.wsoa_job;

import static com.lorrazo.wsoa_job.OfficeTestSupport.footerHint;
import static com.lorrazo.wsoa_job.OfficeTestSupport.nextStarted;
import static com.lorrazo.wsoa_job.OfficeTestSupport.open;
import static com.lorrazo.wsoa_job.OfficeTestSupport.shows;
import static com.lorrazo.wsoa_job.OfficeTestSupport.webPage;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notices by act://wsoa_notice/ (the job lib loader's URL): by kind, searched, opened. */
@RunWith(RobolectricTestRunner.class)
public class WsoaNoticeActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private static String title(WsoaNoticeActivity act) {
        return ((TextView) act.findViewById(R.id.middle_title)).getText().toString();
    }

    @Test
    public void noticesByKindAreSearchedAndOpened() throws Exception {
        // The click delay is set to 0 before any screen opens, so the clicks below act without it.
        CtActEnvHelper.setClickDelayTime(0);
        WsoaNoticeActivity kind = open("app://wsoa_notice/?noticeType=2");
        assertEquals("培训计划", title(kind));
        shows(kind.frgWxList.theListAdapter, "标题", "危险品操作培训");

        WsoaNoticeActivity act = open("act://wsoa_notice/");
        assertEquals("公告", title(act));
        shows(act.frgWxList.theListAdapter, "标题", "端午节放假安排");
        act.et_search.setText("没有的");
        act.iv_search.performClick();
        // With no titles given, the list is expected to be empty for the unmatched search.
        shows(act.frgWxList.theListAdapter, "标题");
        // An empty result shows 暂时没有公告 in the list footer instead of a paging hint.
        assertEquals("暂时没有公告", footerHint(act.frgWxList.xListView));
        // Clearing the search reloads the unfiltered list.
        act.iv_clear.performClick();
        shows(act.frgWxList.theListAdapter, "标题", "端午节放假安排");

        // The row view is built straight from the adapter at index 0 and clicked, so no header
        // offset applies.
        act.frgWxList.theListAdapter.getView(0, null, act.frgWxList.xListView).performClick();
        assertEquals("/ct/viewCtcontent.nx?ctAction=View&cvId=10000622&itemId=1", webPage(nextStarted()));
    }
}
