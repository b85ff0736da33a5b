package com.lorrazo.common.webview;

import android.view.KeyEvent;
import android.view.View;

class ShowWebView$5 implements View.OnKeyListener {
    private ShowWebView activity;

    ShowWebView$5(ShowWebView activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK && activity.theWebView.canGoBack()){
                activity.theWebView.goBack(); //goBack()表示返回webView的上一页面
                return true;
            }
        }
        return false;
    }
}
