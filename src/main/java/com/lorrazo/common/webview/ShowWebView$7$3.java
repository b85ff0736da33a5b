package com.lorrazo.common.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ShowWebView$7$3 implements DialogInterface.OnClickListener {

    ShowWebView$7$3(ShowWebView$7 owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    private ShowWebView$7 owner;
    private final JsResult result;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.cancel();
    }
}
