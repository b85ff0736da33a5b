package com.lorrazo.common.webview;

import android.view.View;

import com.lorrazo.ba.ct.UserApp;

class ShowWebView$3 implements View.OnClickListener {
    private ShowWebView activity;
    private final String curUrl;

    ShowWebView$3(ShowWebView activity, String url) {
        this.activity = activity;
        this.curUrl = url;
    }

    @Override
    public void onClick(View v) {
        UserApp.callAppURL(activity, v, curUrl);
    }
}
