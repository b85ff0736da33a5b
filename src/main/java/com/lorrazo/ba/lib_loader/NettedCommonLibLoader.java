/*
 * At app init, sets up cookie syncing and the crash handler, then registers a set of URL parsers,
 * one URL replacer and several activity routes with AppUrlManager. It also syncs favourite data
 * after a login and passes each resumed activity to OperationTipPopup.
 */
package com.lorrazo.ba.lib_loader;

import android.app.Activity;
import android.webkit.CookieSyncManager;

import com.lorrazo.ba.ct.AppExceptionHandler;
import com.lorrazo.ba.ct.AutoUpdateUtil;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.common.SystemUtils;
import com.lorrazo.common.helpers.FavoriteHelper;
import com.lorrazo.common.helpers.NotifyBarHelper;
import com.lorrazo.common.helpers.OperationTipPopup;
import com.lorrazo.common.helpers.ShareHelper;
import com.lorrazo.common.select.CtListViewHelper;
import com.lorrazo.common.video.PlayVideoActivity;
import com.lorrazo.common.webview.ShowWebView;

public class NettedCommonLibLoader extends AppLibLoader {
    @Override
    public void onAppInit() {
        // for cookie support
        CookieSyncManager.createInstance(theApp);
        AppExceptionHandler.getInstance().init(theApp.getApplicationContext());
        // auto reg some url-parser
        AppUrlManager.registerParser(new AutoUpdateUtil.AutoUpdateUrlParser());
        AppUrlManager.registerParser(new PlayVideoActivity.PlayVedioUrlParser());
        AppUrlManager.registerParser(new ShowWebView.ShowWebUrlParser());
        AppUrlManager.registerUrlReplacer("app://sqweb/", "app://showweb/");
        AppUrlManager.registerParser(new CtListViewHelper.CtSelectUrlParser());
        AppUrlManager.registerParser(new NotifyBarHelper.NotifyBarUrlParser());
        // These activities are named by string, so the compiler does not check them, and renaming
        // a target class breaks its route only at runtime.
        AppUrlManager.registerActParser("switchcity", "com.lorrazo.common.switchcity.SwitchCityActivity");
        AppUrlManager.registerActParser("guide", "com.lorrazo.common.welcome.OperGuideActivity");

        AppUrlManager.registerActParser("dateselect", "com.lorrazo.common.calendar.BaseCalendar");
        AppUrlManager.registerParser(new SystemUtils.CallTelUrlParser());
        AppUrlManager.registerParser(new ShareHelper.AppShareUrlParser());
    }

    @Override
    public void afterUserLogin(boolean logined) {
        super.afterUserLogin(logined);
        // Runs for any logined value, including false, after the base hook.
        FavoriteHelper.checkSyncFavData(theApp, false, false);
    }

    @Override
    public void onActResume(Activity act) {
        super.onActResume(act);
        // Runs on every activity resume, after the base hook.
        OperationTipPopup.doActResume(act);
    }
}
