package com.lorrazo.ba.lib_loader;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.hkhd_common.activity.CommonWebViewActivity;

public class WsoaCommonLibLoader extends AppLibLoader {
    @Override
    public void onAppInit() {
        AppUrlManager.registerActParser("ba_web", CommonWebViewActivity.class.getName());
        AppUrlManager.registerUrlReplacer("app://ba_web/", "act://ba_web/");
    }
}
