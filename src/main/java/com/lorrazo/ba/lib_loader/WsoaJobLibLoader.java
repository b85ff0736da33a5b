package com.lorrazo.ba.lib_loader;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.wsoa_approval.WsoaCCApprovalActivity;
import com.lorrazo.wsoa_approval.WsoaMyApprovalActivity;
import com.lorrazo.wsoa_job.WsoaNoticeActivity;

public class WsoaJobLibLoader extends AppLibLoader {
    @Override
    public void onAppInit() {
        AppUrlManager.registerActParser("wsoa_myapproval", WsoaMyApprovalActivity.class.getName());
        AppUrlManager.registerUrlReplacer("app://wsoa_myapproval/", "act://wsoa_myapproval/");
        AppUrlManager.registerActParser("wsoa_approval", WsoaCCApprovalActivity.class.getName());
        AppUrlManager.registerUrlReplacer("app://wsoa_approval/", "act://wsoa_approval/");
        AppUrlManager.registerActParser("wsoa_notice", WsoaNoticeActivity.class.getName());
        AppUrlManager.registerUrlReplacer("app://wsoa_notice/", "act://wsoa_notice/");

    }
}
