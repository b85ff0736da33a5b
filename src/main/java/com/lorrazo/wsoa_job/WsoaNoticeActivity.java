/*
 * Notice list screen whose noticeType extra picks both the page title and a CVID extra that is
 * written back to the intent.
 */
package com.lorrazo.wsoa_job;

import com.lorrazo.ba.ctact.CtActEnvHelper;

public class WsoaNoticeActivity extends WsoaCommonSearchActivity {
    private String noticeType;
    private String cvId;

    /**
     * Runs before initTitle and init in the base onCreate. The title set here therefore survives
     * the empty initTitle below, and CVID is on the intent before initPgList is called. A missing
     * or unknown type, such as "7", falls to the default branch; "3" gives cvId 10000702.
     */
    public void initIntent() {
        if (getIntent().hasExtra("noticeType")) {
            noticeType = getIntent().getStringExtra("noticeType");
        } else {
            noticeType = "";
        }
        if ("1".equals(noticeType)) {
            cvId = "10000682";
            CtActEnvHelper.setViewValue(this, "middle_title", "内部公告");
        } else if ("2".equals(noticeType)) {
            cvId = "10000703";
            CtActEnvHelper.setViewValue(this, "middle_title", "培训计划");
        } else if ("3".equals(noticeType)) {
            cvId = "10000702";
            CtActEnvHelper.setViewValue(this, "middle_title", "公司制度");
        } else if ("4".equals(noticeType)) {
            cvId = "10000701";
            CtActEnvHelper.setViewValue(this, "middle_title", "法律法规");
        } else {
            cvId = "10000621";
            CtActEnvHelper.setViewValue(this, "middle_title", "公告");
        }
        getIntent().putExtra("CVID", cvId);
    }

    public void initTitle() {
    }

    public int getLayoutId() {
        return R.layout.act_wsoa_notice;
    }

}
