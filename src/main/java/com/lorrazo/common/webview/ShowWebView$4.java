package com.lorrazo.common.webview;

import android.view.View;

class ShowWebView$4 implements View.OnLongClickListener {
    private ShowWebView activity;

    ShowWebView$4(ShowWebView activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
