package com.lorrazo.common.webview;

class ShowWebView$1 implements Runnable {
    private ShowWebView activity;

    ShowWebView$1(ShowWebView activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.theWebView.goBack() ;
    }
}
