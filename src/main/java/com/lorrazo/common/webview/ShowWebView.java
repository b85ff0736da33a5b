package com.lorrazo.common.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.BaseActivityHelper;

/**
 * android嵌入浏览显示
 *
 */
public class ShowWebView extends Activity {
    ProgressBar progressBar;
    protected WebView theWebView;
    protected String actTitle = null;
    protected String initLoadUrl = null;
    protected boolean lastBackKeyDn = false;
    protected long lastGoBackTick = 0L;
    static int MAX_RECORD = 100;

    private String enableDownload;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        initActView();
        Bundle o = getIntent().getExtras();
        initWebView(o);
    }

    protected void initActView() {
        setContentView(R.layout.act_comm_show_web_view);
    }

    protected void initWebView(Bundle params) {
        if (params == null) params = new Bundle();
        String strTitle = params.getString("title");
        if ("(hidden)".equals(strTitle)) {
            actTitle = strTitle;
            strTitle = null;
            View hdrLyt = (View) findViewById(R.id.headerLayout);
            hdrLyt.setVisibility(View.GONE);
        } else if (strTitle != null && strTitle.length() > 0) {
            actTitle = strTitle;
        } else {
            strTitle = UserApp.getResString("ba_msg_loading");
        }
        ((TextView) findViewById(R.id.middle_title)).setText(strTitle);
        back_layout = (View) findViewById(R.id.left_layout);
        if (back_layout != null) {
            back_layout.setOnClickListener(new ShowWebView$2(this)) ;
        }
        String strBtnCap = params.getString("btn_cap");
        final String btnUrl = params.getString("btn_url");
        View rightBtn = (View) findViewById(R.id.right_layout);
        if (rightBtn!= null) {
            if (btnUrl==null||btnUrl.length()==0) {
                rightBtn.setVisibility(View.GONE);
            } else {
                rightBtn.setVisibility(View.VISIBLE);
                if (strBtnCap!=null && strBtnCap.length()>0) {
                    TextView tv = (TextView) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/right_text"));
                    if (tv!=null) tv.setText(strBtnCap);
                }
                rightBtn.setOnClickListener(new ShowWebView$3(this, btnUrl)) ;
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(MAX_RECORD);
        progressBar.setProgress(5);

        String curUrl = params.getString("url");
        String zoom = params.getString("zoom");
        enableDownload = params.getString("enableDownload");
        if (enableDownload==null) {
        	enableDownload = UserApp.curApp().getGParamValue("APP_CONFIG.WEBVIEW.enableDownload");
        }
        if (curUrl == null) {
        	this.finish();
        	curUrl = "";
        }
        theWebView = (WebView) findViewById(R.id.web_view) ;

        if (curUrl.startsWith("/")) {
            String bsurl = UserApp.getBaServerUrl_ne();
            curUrl = bsurl + curUrl;
        }
        if (UserApp.isDebugVersion()) {
            NetUtil.clearNetLog();
            NetUtil.addNetLog("webview_url: "+curUrl);
            Log.d("webview_url", curUrl);
        }
        doLoadWebViewUrl(curUrl);

        theWebView.setOnLongClickListener(new ShowWebView$4(this));
        theWebView.setLongClickable(false);
        WebSettings theSetting = theWebView.getSettings() ;
        theSetting.setJavaScriptEnabled(true);
        if ("0".equals(zoom)) {
            theSetting.setSupportZoom(false);
            theSetting.setBuiltInZoomControls(false);
        } else {
            theSetting.setSupportZoom(true);
            theSetting.setBuiltInZoomControls(true);
        }
        theSetting.setAllowFileAccess(true);//允许访问文件
        theWebView.setOnKeyListener(new ShowWebView$5(this));

        theWebView.setWebViewClient(new ShowWebView$6(this));
        
        if(enableDownload==null || !"0".equals(enableDownload))
        {
        	theWebView.setDownloadListener(new MyWebViewDownLoadListener());
        }

        theWebView.setWebChromeClient(new ShowWebView$7(this));
    }

    protected void doLoadWebViewUrl(String curUrl) {
        theWebView.loadUrl(curUrl) ;
        initLoadUrl = curUrl;
        //获取焦点
        theWebView.setFocusable(true);
        theWebView.requestFocus();
    }

    protected View back_layout ;

    protected void doPageStarted(String curl) {
        
    }

    protected void doPageFinished(String curl) {

    }

    protected void doLoadResource(String curl) {

    }

    protected void doProgressChanged(int cpv) {

    }

    protected void doReceivedTitle(String ntitle) {

    }

    protected boolean doShouldOverrideUrlLoading(String curUrl) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                lastBackKeyDn = true;
                return true;
            } if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!lastBackKeyDn) return true;
                lastBackKeyDn = false;
                doActGoBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private Runnable goBackTask = new ShowWebView$1(this);

    protected void doActGoBack() {
        if (back_layout == null) return;
        back_layout.removeCallbacks(goBackTask);
        long curTick = System.currentTimeMillis();
        if (curTick - lastGoBackTick < 500) {
            this.finish();
        } else
        if (!theWebView.canGoBack()) {
            this.finish();
        } else
            back_layout.postDelayed(goBackTask, 150);

        lastGoBackTick = curTick;
    }

    public static class ShowWebUrlParser implements AppUrlParserIntf {
        public boolean isMyUrl(String url) {
            if (url.startsWith("app://showweb/")) return true;
            if (url.startsWith("act://showweb/")) return true;
            return false;
        }
        
        public boolean gotoUrl(Context ctx, String url) {
            if (!isMyUrl(url)) return false;
            Intent it = new Intent(ctx, ShowWebView.class);
            AppUrlManager.putUrlParamToIntent(url, it);
            ctx.startActivity(it);
            return true;			
        }

        public String getParserName() {
            return "ShowWebUrlParser";
        }

        @Override
        public String getDescribe() {
            return "浏览器展示URL，可传url用于打开一个嵌入式浏览器页面";
        }

        @Override
        public String getSampleUrl() {
            return "app://showweb/?title=机场大巴&url=http://wap.citybus.example/smtf/phone/IG/airbus/index.vm";
        }

        public String getUrlProtocol() {
            return "app://showweb/";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivityHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        BaseActivityHelper.onPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener { 
        private ShowWebView activity = ShowWebView.this;
        
        @Override 
        public void onDownloadStart(String url, String userAgent, 
                String contentDisposition, String mimetype, 
                long contentLength) { 
        	Uri uri = Uri.parse(url); 
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            
            activity.startActivity(intent); 
        } 
    }

}
