/*
 * Base class of no-op hooks that app modules extend to react to app start, init, exit and errors,
 * activity resume, pause, stop and results, URL calls, sharing, events, handler messages, network
 * requests, login and logout, push messages and custom commands. Each hook is empty or returns a
 * default value, so a subclass overrides only the hooks it needs.
 */
package com.lorrazo.ba.lib_loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.NoObfuscate;

import java.util.Map;

public class AppLibLoader implements NoObfuscate {

    /**
     * Read once when the loader is constructed, so it keeps whatever UserApp.curApp() returned at
     * that moment.
     */
    protected UserApp theApp = UserApp.curApp();

    public void onAppStart() {
    }

    ;

    public void onAppExit() {
    }

    ;

    public void onAppError(String errMsg) {
    }

    ;

    public void onAppInit() {
    }

    ;

    public void onActResume(Activity act) {
    }

    public void onActPause(Activity act) {
    }

    public void onActStop(Activity act) {
    }

    /**
     * By default the URL is passed back unchanged.
     */
    public String onAppURLCall(Context context, View srcView, String url) {
        return url;
    }

    public boolean onAppShareInfo(Context context, String url, String textType, Object objData) { return false;}

    public void onAppEvent(Context context, String url, String eventName, int eventType) {
    }

    public void doHandleMessage(Message msg) {
    }

    public Object beforeNetReq(String url, String method, Map<String, Object> param, boolean isPost) {
        return null;
    }

    public void afterNetReq(String url, String method, Map<String, Object> param, Object retData, Object result) {
    }

    public void afterUserLogin(boolean logined) {
    }

    public void afterUserLogout() {
    }

    public void beforeUserLogout() {
    }

    public void onPushMessageReceived(int pushType, String message, Map<String, Object> msgInfo) {
    }

    public String callCustCmd(Context context, String cmdStr, String url, String opts) {
        return null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
