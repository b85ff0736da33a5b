package com.lorrazo.common.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ShowWebView$7$2 implements DialogInterface.OnClickListener {
    private ShowWebView$7 owner;
    private final JsResult result;

    ShowWebView$7$2(ShowWebView$7 owner, JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
