package com.lorrazo.common.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.video.PlayVideoActivity;

class ShowWebView$6 extends WebViewClient {
    private ShowWebView activity;

    ShowWebView$6(ShowWebView activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.doShouldOverrideUrlLoading(url)) {
            return true;
        }
        String clickUrl = url;
        UserApp curApp = UserApp.curApp();
        String inTempUrl = curApp.callCustCmd(activity,
                "SHOW_WEB_VIEW.SHOLD_LOAD_URL", clickUrl, activity.initLoadUrl);
        if (inTempUrl != null) {
            if (inTempUrl.length() == 0
                    || inTempUrl.equals("[CANCEL]")) {
                return true;
            } else
                url = inTempUrl;
        }
        if (url.toLowerCase().startsWith("cmd://")
                || url.toLowerCase().startsWith("act://")
                || url.toLowerCase().startsWith("app://")) {
            UserApp.callAppURL(activity, view, url);
            return true;
        } else if(url.toLowerCase().startsWith("rtsp://")){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("vedioUrl", url);
            intent.setClass(activity, PlayVideoActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        }
                else if(url.toLowerCase().startsWith("wtai:")) {
                    String phoneNO = "";
                    if (url.toLowerCase().startsWith("wtai://wp/mc;")) {
                        phoneNO = url.substring(13);
                    } else {
                        phoneNO = url.substring(5);
                    }
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNO));
                    activity.startActivity(intent);
                    return true;
                }else if(url.toLowerCase().startsWith("tel:")){
                    String phoneNO = url.substring(4);
                    Intent intent = new Intent(
                        Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNO));
                    activity.startActivity(intent);
                    return true;
                }
        else
        if (("1".equals(NetUtil.getUrlParamValue(url, "showInNewWindow")))
                && (activity.initLoadUrl != null)) {// 如果打开到一个新窗口，标注参数在打开的页面需要加上
            // showInNewWindow=1
            Intent it = new Intent();
            it.putExtra("url", url);
            it.setClass(activity, ShowWebView.class);
            activity.startActivity(it);
            return true;
        } else
            return false;
    }

    @Override
    public void onPageStarted(WebView view, String url,
                              Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(5);
        activity.doPageStarted(url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setProgress(ShowWebView.MAX_RECORD);
        activity.progressBar.setVisibility(View.GONE);
        activity.doPageFinished(url);
        super.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        activity.doLoadResource(url);
        super.onLoadResource(view, url);
    }
}
