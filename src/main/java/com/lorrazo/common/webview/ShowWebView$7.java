package com.lorrazo.common.webview;

import android.app.AlertDialog;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.R;

class ShowWebView$7 extends WebChromeClient {
    private ShowWebView activity;

    ShowWebView$7(ShowWebView activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView mwebview, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        activity.doProgressChanged(newProgress);
        super.onProgressChanged(mwebview, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String url) {
        if (activity.actTitle==null)
            ((TextView) activity.findViewById(R.id.middle_title)).setText(url);
        activity.doReceivedTitle(url);
        super.onReceivedTitle(view, url);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        AlertDialog.Builder b = UserApp.createAlertDlgBuilder(activity);
        b.setTitle(UserApp.getResString("ba_msg_tip"));
        b.setMessage(message);
        b.setPositiveButton(android.R.string.ok,
                new ShowWebView$7$1(this, result));
        b.setCancelable(false);
        UserApp.showDialog(b.create());

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        AlertDialog.Builder b = UserApp.createAlertDlgBuilder(activity);
        b.setTitle(UserApp.getResString("ba_msg_tip"));
        b.setMessage(message);
        b.setPositiveButton(android.R.string.ok,
                new ShowWebView$7$2(this, result));
        b.setNeutralButton(android.R.string.cancel,
                new ShowWebView$7$3(this, result));
        b.setCancelable(false);
        UserApp.showDialog(b.create());

        // Tell the JsResult that the client will take care of its result
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
