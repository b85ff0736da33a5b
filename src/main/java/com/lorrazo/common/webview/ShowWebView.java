/*
 * Hosts a WebView page whose URL, title, right-hand button, zoom and download options come from
 * intent extras. initWebView reads those extras, loads the page and installs the clients.
 * ShowWebViewClient either leaves a clicked link to the WebView or sends it out to app URLs, the
 * video player, the dialer or a new instance of this activity. ShowWebChromeClient drives the
 * progress bar and title and turns JavaScript alerts and confirms into native dialogs. Back
 * presses are taken at the activity level and go through doActGoBack, which steps back in page
 * history or closes the activity. The empty do* methods are hooks, called from the clients, that
 * subclasses can override.
 */
package com.lorrazo.common.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.common.video.PlayVideoActivity;

/**
 * android嵌入浏览显示
 *
 */
public class ShowWebView extends Activity {
    /**
     * Its range is 0 to MAX_RECORD, which matches the 0 to 100 progress the chrome client reports;
     * it is hidden when a page finishes.
     */
    ProgressBar progressBar;
    protected WebView theWebView;
    /**
     * Non-null when the caller supplied a title or "(hidden)"; while it stays null, each page
     * title received replaces the header text.
     */
    protected String actTitle = null;
    /**
     * The first URL loaded. It is passed to the custom URL command as context, and it must be
     * non-null before a link may open in a new window.
     */
    protected String initLoadUrl = null;
    /**
     * Set on a back key down so that only a key up that follows a matching down triggers going
     * back.
     */
    protected boolean lastBackKeyDn = false;
    /**
     * Time in milliseconds of the previous back action, used to detect a quick double press.
     */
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
        // The literal "(hidden)" hides the whole header and also sets actTitle, so page titles
        // never write into it.
        if ("(hidden)".equals(strTitle)) {
            actTitle = strTitle;
            strTitle = null;
            View hdrLyt = findViewById(R.id.headerLayout);
            hdrLyt.setVisibility(View.GONE);
        } else if (strTitle != null && strTitle.length() > 0) {
            actTitle = strTitle;
        } else {
            // When no title is given, a loading message shows until onReceivedTitle replaces it,
            // because actTitle stays null.
            strTitle = UserApp.getResString("ba_msg_loading");
        }
        ((TextView) findViewById(R.id.middle_title)).setText(strTitle);
        back_layout = findViewById(R.id.left_layout);
        if (back_layout != null) {
            back_layout.setOnClickListener(new BackClickListener(this)) ;
        }
        String strBtnCap = params.getString("btn_cap");
        final String btnUrl = params.getString("btn_url");
        View rightBtn = findViewById(R.id.right_layout);
        if (rightBtn!= null) {
            // The right button appears only when a target URL is given. Its caption is optional,
            // and its click is routed through the app URL handler.
            if (btnUrl==null||btnUrl.length()==0) {
                rightBtn.setVisibility(View.GONE);
            } else {
                rightBtn.setVisibility(View.VISIBLE);
                if (strBtnCap!=null && strBtnCap.length()>0) {
                    TextView tv = (TextView) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/right_text"));
                    if (tv!=null) tv.setText(strBtnCap);
                }
                rightBtn.setOnClickListener(new RightButtonClickListener(this, btnUrl)) ;
            }
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(MAX_RECORD);
        progressBar.setProgress(5);

        String curUrl = params.getString("url");
        String zoom = params.getString("zoom");
        enableDownload = params.getString("enableDownload");
        // A missing extra falls back to the global config value; downloads stay enabled unless the
        // resulting value is exactly "0".
        if (enableDownload==null) {
        	enableDownload = UserApp.curApp().getGParamValue("APP_CONFIG.WEBVIEW.enableDownload");
        }
        // finish only schedules the close, so curUrl becomes an empty string and the rest of setup
        // runs without a null.
        if (curUrl == null) {
        	this.finish();
        	curUrl = "";
        }
        theWebView = (WebView) findViewById(R.id.web_view) ;

        // A path starting with "/" is taken as relative to the app server; for example, "/news/1"
        // becomes the base server URL followed by "/news/1".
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

        // Long presses are consumed, so the page shows no context menu or text selection.
        theWebView.setOnLongClickListener(new LongClickConsumer(this));
        theWebView.setLongClickable(false);
        WebSettings theSetting = theWebView.getSettings() ;
        theSetting.setJavaScriptEnabled(true);
        // Only the exact value "0" turns zoom off; a missing or any other value leaves pinch and
        // built-in zoom on.
        if ("0".equals(zoom)) {
            theSetting.setSupportZoom(false);
            theSetting.setBuiltInZoomControls(false);
        } else {
            theSetting.setSupportZoom(true);
            theSetting.setBuiltInZoomControls(true);
        }
        theSetting.setAllowFileAccess(true);//允许访问文件
        theWebView.setOnKeyListener(new BackKeyListener(this));

        theWebView.setWebViewClient(new ShowWebViewClient(this));
        
        if(enableDownload==null || !"0".equals(enableDownload))
        {
        	theWebView.setDownloadListener(new MyWebViewDownLoadListener());
        }

        theWebView.setWebChromeClient(new ShowWebChromeClient(this));
    }

    /**
     * Records the URL as initLoadUrl, which later link handling consults, and focuses the WebView
     * so it receives input.
     */
    protected void doLoadWebViewUrl(String curUrl) {
        theWebView.loadUrl(curUrl) ;
        initLoadUrl = curUrl;
        //获取焦点
        theWebView.setFocusable(true);
        theWebView.requestFocus();
    }

    protected View back_layout ;

    /**
     * Called from ShowWebViewClient.onPageStarted after the progress bar resets; like the other
     * empty do* hooks, it does nothing here.
     */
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

    /**
     * Subclasses return true to claim a link before any built-in routing runs; returning false
     * passes every link on to ShowWebViewClient's own checks.
     */
    protected boolean doShouldOverrideUrlLoading(String curUrl) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed at the activity. A down only marks lastBackKeyDn, and an up
        // acts only if it follows such a down, so an up whose down went elsewhere is ignored.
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

    private Runnable goBackTask = new GoBackTask(this);

    /**
     * Without the header back view there is nothing to post on, so nothing happens. Any pending
     * step back is cancelled first. Two presses less than 500 ms apart close the activity, as does
     * a page with no history; otherwise goBack runs after 150 ms. Example: presses at t=1000 and
     * t=1100 ms first post a step for 1150, then cancel it and finish, because 100 < 500.
     */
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

        // Updated on every path, so the next press is measured from this one.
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
        // BaseActivityHelper is told of the resume after the framework's own resume, and of the
        // pause before the framework's pause.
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
        	// The download is handed to whichever app handles ACTION_VIEW for the URL; nothing is
        	// fetched here.
        	Uri uri = Uri.parse(url); 
            Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            
            activity.startActivity(intent); 
        } 
    }

    /**
     * Posted with a delay by doActGoBack and removed again by the next press, so a quick second
     * press closes the activity instead of stepping back.
     */
    static class GoBackTask implements Runnable {
        private ShowWebView activity;

        GoBackTask(ShowWebView activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.theWebView.goBack() ;
        }
    }

    static class BackClickListener implements View.OnClickListener {
        private ShowWebView activity;

        BackClickListener(ShowWebView activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.doActGoBack();
        }
    }

    static class RightButtonClickListener implements View.OnClickListener {
        private ShowWebView activity;
        private final String curUrl;

        RightButtonClickListener(ShowWebView activity, String url) {
            this.activity = activity;
            this.curUrl = url;
        }

        @Override
        public void onClick(View v) {
            UserApp.callAppURL(activity, v, curUrl);
        }
    }

    static class LongClickConsumer implements View.OnLongClickListener {
        private ShowWebView activity;

        LongClickConsumer(ShowWebView activity) {
            this.activity = activity;
        }

        /**
         * Returning true marks each long press as handled; together with setLongClickable(false),
         * this stops the WebView's default long-press behaviour.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    static class BackKeyListener implements View.OnKeyListener {
        private ShowWebView activity;

        BackKeyListener(ShowWebView activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Steps back in page history on a back key down only when history exists; otherwise it
            // returns false so the event continues.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_BACK && activity.theWebView.canGoBack()){
                    activity.theWebView.goBack(); //goBack()表示返回webView的上一页面
                    return true;
                }
            }
            return false;
        }
    }

    static class ShowWebViewClient extends WebViewClient {
        private ShowWebView activity;

        ShowWebViewClient(ShowWebView activity) {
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
            // The app-level command may rewrite the link. Null leaves it unchanged, an empty
            // string or "[CANCEL]" blocks the load, and any other value replaces the URL for the
            // checks below.
            String inTempUrl = curApp.callCustCmd(activity,
                    "SHOW_WEB_VIEW.SHOLD_LOAD_URL", clickUrl, activity.initLoadUrl);
            if (inTempUrl != null) {
                if (inTempUrl.length() == 0
                        || inTempUrl.equals("[CANCEL]")) {
                    return true;
                } else
                    url = inTempUrl;
            }
            // Schemes are tested in order on the lower-cased URL. Each handled branch returns true
            // so the WebView does not load the link; the final false lets the WebView load it
            // itself.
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
                // CLEAR_TOP reuses a player activity already in the task instead of stacking
                // another.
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
                // Only links carrying showInNewWindow=1 open a separate ShowWebView, and only once
                // initLoadUrl is set; the new instance receives the full URL as its url extra.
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
            // Each new page shows the bar again and restarts it at 5, so some progress is visible
            // at once.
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

    static class ShowWebChromeClient extends WebChromeClient {
        private ShowWebView activity;

        ShowWebChromeClient(ShowWebView activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView mwebview, int newProgress) {
            activity.progressBar.setProgress(newProgress);
            activity.doProgressChanged(newProgress);
            super.onProgressChanged(mwebview, newProgress);
        }

        /**
         * The page title replaces the header text only while actTitle is null, so a
         * caller-supplied or hidden title is kept.
         */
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
            // Returning true tells the WebView the app shows the dialog itself. JavaScript stays
            // blocked until AlertOkListener calls confirm, and the dialog is not cancelable, so a
            // button always resolves the result.
            AlertDialog.Builder b = UserApp.createAlertDlgBuilder(activity);
            b.setTitle(UserApp.getResString("ba_msg_tip"));
            b.setMessage(message);
            b.setPositiveButton(android.R.string.ok,
                    new AlertOkListener(this, result));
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
                    new ConfirmOkListener(this, result));
            // Cancel calls result.cancel, which makes the page's confirm() return false; OK makes
            // it return true.
            b.setNeutralButton(android.R.string.cancel,
                    new ConfirmCancelListener(this, result));
            b.setCancelable(false);
            UserApp.showDialog(b.create());

            // Tell the JsResult that the client will take care of its result
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // Prompts get the WebView's default handling, with no native dialog from this class.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    static class AlertOkListener implements DialogInterface.OnClickListener {
        private ShowWebChromeClient owner;
        private final JsResult result;

        AlertOkListener(ShowWebChromeClient owner, JsResult result) {
            this.owner = owner;
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    static class ConfirmOkListener implements DialogInterface.OnClickListener {
        private ShowWebChromeClient owner;
        private final JsResult result;

        ConfirmOkListener(ShowWebChromeClient owner, JsResult result) {
            this.owner = owner;
            this.result = result;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.confirm();
        }
    }

    static class ConfirmCancelListener implements DialogInterface.OnClickListener {

        ConfirmCancelListener(ShowWebChromeClient owner, JsResult result) {
            this.owner = owner;
            this.result = result;
        }

        private ShowWebChromeClient owner;
        private final JsResult result;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            result.cancel();
        }
    }
}
