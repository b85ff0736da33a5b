package com.lorrazo.common.webview;

import android.view.View;

class ShowWebView$2 implements View.OnClickListener {
    private ShowWebView activity;

    ShowWebView$2(ShowWebView activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.doActGoBack();
    }
}
