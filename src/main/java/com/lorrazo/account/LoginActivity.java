/*
 * Base login screen with empty hooks: doExecUrlEx handles no URL and finishLogin only closes the
 * activity, so all real behaviour comes from subclasses.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.view.View;

/**
 * 登录界面的基类；loginActClass 是 app://login/ 打开的登录界面。
 */
public class LoginActivity extends Activity {
    public static Class<?> loginActClass = LoginActivity.class;
    protected boolean skipAppInFrontCheck = false;

    public boolean doExecUrlEx(Activity curAct, View ctrl, String url) {
        return false;
    }

    protected void initControls() {
    }

    protected void tryHideKeyb(int editCtrlId) {
    }

    protected void doLogin() {
    }

    protected void doLoginCancel() {
    }

    protected void doLoginError(String errorMsg) {
    }

    protected void finishLogin() {
        finish();
    }
}
