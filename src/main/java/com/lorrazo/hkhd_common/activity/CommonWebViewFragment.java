/*
 * Hosts a WebView in a fragment: it loads a start URL taken from the fragment arguments and
 * decides, for each link the page follows, whether to hand it to app navigation, the dialer, a
 * mail app, an attachment download, a login screen, or back into the WebView with a login token
 * added. A JavaScript bridge registered as "BaNative" forwards ct_call_native calls to an optional
 * WebViewFragmentListener and answers login and token requests from the page. File inputs open a
 * system content picker through ChromeCilent, and onActivityResult hands the picked Uri back
 * through the callback stored when the picker opened. init runs from onViewCreated because
 * findView reads from getView(). Pause and destroy inject a pause_video script, and onDestroy also
 * tears the WebView down.
 */
package com.lorrazo.hkhd_common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragment;
import com.lorrazo.hkhd_common.DownLoadFileManager;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.utils.CookieUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview片段基类
 */
public class CommonWebViewFragment extends CtFragment {
    /**
     * Null before init runs and again after onDestroy, which is why webViewGoBack checks it first.
     */
    public WebView webView;
    public IsqJavascriptInterface jsInterface;
    /**
     * Set to true when a login flow registers the receiver; onResume uses it to unregister that
     * receiver once and then clears it.
     */
    private boolean callLogin = false;

    private ProgressBar progressbar;
    /**
     * Pending picker callbacks for the two chooser paths, held until onActivityResult answers them
     * and then reset to null so each is answered only once.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroidL;
    /**
     * Request codes that let onActivityResult tell which of the two stored callbacks a result
     * belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * Starts true and becomes false the first time a page navigation URL lacks "isMobile"; nothing
     * in this class sets it back to true.
     */
    public boolean isMobile = true;

    /**
     * 增加webview事件监听
     */
    public interface WebViewFragmentListener {
        void onPageFinished(WebView webView, String url);
        /**
         * Receives the command plus nine string parameters; the shorter bridge overloads pad the
         * missing ones with "".
         */
        String onCtCallNative(String action, String param1, String... params);
        void onLoadWebUrl(WebView webView,String url);
    }

    /**
     * Optional; every call site checks it for null before use.
     */
    private WebViewFragmentListener listener;

    public void setWebViewListener(WebViewFragmentListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_common_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void findView() {
        webView = (WebView) getView().findViewById(R.id.webview);
        progressbar = (ProgressBar) getView().findViewById(R.id.progressbar);
    }

    /**
     * Returns true when it consumed the back press by moving back in WebView history, and false
     * when the caller should handle back itself. The script is wrapped in try/catch so pages
     * without pause_video raise no error.
     */
    public boolean webViewGoBack() {
        if (webView == null)
            return false;
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        //停止视频播放
        webView.loadUrl("javascript:try{pause_video();}catch(ex){}");
        return false;
    }

    protected void init() {
        findView();
        WebSettings settings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {

            // Checks run in order and the first match wins. Every branch returns true, so the
            // WebView never follows a link on its own; ordinary URLs are rewritten and then loaded
            // explicitly in the last branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("UrlLoading", url);
                if (url.startsWith("app://") || url.startsWith("cmd://") || url.startsWith("act://")) {
                    if (url.contains("app://ba_web/?_URL=")) {//针对ba_web进行处理
                        String u = url.replace("app://ba_web/?_URL=", "");
                        u = "app://ba_web/?_URL=" + NetUtil.urlEncode(u);
                        UserApp.gotoURL(getActivity(), u);
                        return true;
                    }
                    UserApp.gotoURL(getActivity(), url);
                    return true;
                } else if (url.toLowerCase().startsWith("tel:")) {
                    UserApp.gotoURL(getActivity(), "cmd://dialing/?to=" + url.substring(4));
                    return true;
                }else if (url.toLowerCase().startsWith("mailto:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intent);
                    return  true;
                } else if (url.contains("attachManager.nx")) {// 附件下载
                    String urlTemp = url;
                    // A relative link such as "/attachManager.nx?path=x" gets the server URL
                    // prefixed for the download, while the query parameters are still read from
                    // the link as given.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        urlTemp = UserApp.getServerUrl() + url;
                    }
                    Map<String, Object> map = NetUtil.getUrlParamMap(url);
                    // The download starts only when the link carries a "path" parameter; without
                    // one the click does nothing beyond being handled here.
                    if (map != null && map.containsKey("path")) {
                        String savePath = TypeUtil.ObjectToString(map.get("path"));
                        DownLoadFileManager fManager = new DownLoadFileManager(getActivity(), urlTemp, savePath, "", true);
                        fManager.checkInfo();
                    }
                    return true;
                } else if (url.contains("login.nx")) {// 跳转登陆
                    UserApp.gotoURL(getActivity(), "app://login/");
                    // Finishing the hosting activity means the page is not returned to after
                    // login.
                    getActivity().finish();
                    return true;
                } else {
                    if (!url.contains("isMobile")){
                        isMobile = false;
                    }
                    // Same two steps as the first load in init: resolve the URL through
                    // checkCtUrlSpecVal, then add the login token. The listener sees the final
                    // URL.
                    url = checkCtUrlSpecVal(url);
                    String urlTemp = NetUtil.getUrlWithBaLoginToken(url);
                    UserApp.LogD("sqweb nav to: " + urlTemp);
                    view.loadUrl(urlTemp);
                    if (listener!=null){
                        listener.onLoadWebUrl(view,urlTemp);
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is shown on each page start and hidden again in onPageFinished.
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
                if (listener!=null){
                    listener.onPageFinished(view,url);
                }
            }
        });

        webView.setWebChromeClient(new ChromeCilent());
        // JavaScript must be on for the BaNative bridge and the injected pause_video and
        // native_login_callback scripts to run.
        settings.setJavaScriptEnabled(true);
        // The "gbk" encoding applies to pages that do not declare their own encoding.
        settings.setDefaultTextEncodingName("gbk");
        settings.setSupportZoom(false);
        // The suffix is appended to the existing user agent rather than replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + " misqazbrowser");
        jsInterface = new IsqJavascriptInterface();
        webView.addJavascriptInterface(jsInterface, "BaNative");
        Bundle b = getArguments();
        // Without arguments the WebView is still fully configured but no page is loaded.
        if (b == null)
            return;
        // "_URL" is preferred; "webUrl" is read only when "_URL" is missing or empty.
        String defaultUrl = b.getString("_URL");
        if (defaultUrl == null || defaultUrl.length() == 0)
            defaultUrl = b.getString("webUrl");
        if (defaultUrl != null && defaultUrl.length() > 0) {
            defaultUrl = checkCtUrlSpecVal(defaultUrl);
            defaultUrl = NetUtil.getUrlWithBaLoginToken(defaultUrl);
            UserApp.LogD("sqweb nav to: " + defaultUrl);
            webView.loadUrl(defaultUrl);
        } else
            UserApp.LogD("sqweb nav to: null");
    }

    /**
     * Null or empty input is returned unchanged. Otherwise the value from checkSpecValueEx is made
     * absolute: "/a.html" gets the getBaServerUrl_ne prefix, "a.html" gets the getBaServerUrl
     * prefix, and anything containing "://" is left as is.
     */
    public String checkCtUrlSpecVal(String url) {
        if (url==null || url.length()==0)
            return url;
        String s = CtActEnvHelper.checkSpecValueEx(getActivity(), url, null, null, true);
        if (s.startsWith("/"))
            s = UserApp.getBaServerUrl_ne() + s;
        else if (s.contains("://")) {
        } else
            s = UserApp.getBaServerUrl() + s;
        return s;
    }

    class ChromeCilent extends WebChromeClient {
        /**
         * Each received page title is pushed to the "middle_title" view through
         * CtActEnvHelper.setViewValue.
         */
        public void onReceivedTitle(WebView view, java.lang.String title) {
            super.onReceivedTitle(view, title);
            CtActEnvHelper.setViewValue(getActivity(), "middle_title", title);
        }

        //3.0+调用这个方法
        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType) {
            if (acceptType.contains(",")) {
                final String[] types = acceptType.split(",");
                acceptType = getType(types);
            } else if (!acceptType.contains("/")) {
                acceptType = "*/*";
            }
            openFileChooserImpl(valueCallback, acceptType);
        }
        //4.1+调用这个方法
        public void openFileChooser(ValueCallback<Uri> valueCallback,
                                    String acceptType, String capture) {
            if (acceptType.contains(",")) {
                final String[] types = acceptType.split(",");
                acceptType = getType(types);
            } else if (!acceptType.contains("/")) {
                acceptType = "*/*";
            }
            openFileChooserImpl(valueCallback, acceptType);
        }

        @Override
        //5.0+调用这个方法
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this code owns filePathCallback, so it must be
            // answered later; onActivityResult does that for the Android 5 request code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                String type = getType(acceptTypes);
                openFileChooserImplForAndroid5(filePathCallback, type);
            }
            return true;
        }
    }

    private String getType(String[] types) {
        try {
            if (types == null || types.length == 0) {
                return "*/*";
            }
            if (types.length == 1) {
                if (!types[0].contains(",")) {
                    return types[0];
                }
                types = types[0].split(",");
            }
            Pattern r = Pattern.compile("([^/]*)/[^/]*");
            Set<String> set = new HashSet<String>();
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < types.length; i++) {
                Matcher m = r.matcher(types[i]);
                if (m.find()) {
                    set.add(m.group(1));
                    list.add(m.group(1));
                }
            }
            // 如果前缀相同则取具体的匹配如image/*
            if (set.size() == 1 && set.contains(list.get(0))) {
                return list.get(0) + "/*";
            } else if (set.size() > 1) {
                // 如果有两个或以上不同前缀
                return "*/*";
            } else {
                return "*/*";
            }
        } catch (Exception e) {
            return "*/*";
        }
    }

    private void openFileChooserImpl(ValueCallback<Uri> valueCallback,
                                     String acceptType) {
        // Storing the callback replaces any earlier one that was never answered.
        mUploadMessage = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/jpeg;image/jpg;image/png");

        startActivityForResult(Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(
            ValueCallback<Uri[]> filePathCallback, String acceptType) {
        mUploadMessageForAndroidL = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(acceptType.contains("/") ? acceptType : "*/*"); // 设置过滤条件
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * A cancelled pick, or a result with no intent, gives a null Uri. The legacy callback receives
     * that null, while the Android 5 callback receives an empty array. Both callbacks are cleared
     * afterwards so a later result cannot reach a stale one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroidL)
                return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (result != null) {
                mUploadMessageForAndroidL
                        .onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroidL.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroidL = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors from the pause script are caught and logged so the teardown below still runs.
        try {
            webView.loadUrl("javascript:try{pause_video();}catch(ex){}");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (webView != null) {
            // The page is blanked and history cleared before the view is detached and destroyed;
            // the field is then nulled so webViewGoBack returns false afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs when returning from a login flow that registered the receiver. A failed unregister
        // is caught and logged, and the flag is cleared so this happens only once per login flow.
        if(callLogin){
            try
            {
                getActivity().unregisterReceiver(receiver);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            callLogin=false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops video playback when the fragment leaves the foreground.
        webView.loadUrl("javascript:try{pause_video();}catch(ex){}");
    }

    /**
     * Kept so repeated login prompts do not stack; showLoginDialog returns early while one is
     * showing.
     */
    android.app.AlertDialog dialog;

    private void showLoginDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The positive button starts the same login flow as needUserLogin; the negative button
        // only closes the dialog.
        dialog = UserApp.createAlertDlgBuilder(getActivity())
                .setTitle("尚未登录")
                .setMessage("此功能需要登录后才能使用，请先执行登录操作")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callLogin = true;
                        try {
                            getActivity().registerReceiver(receiver, new IntentFilter(
                                    "LOGIN_SUCCESS"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UserApp.callAppURL(getActivity(), "app://login/?needBroadcast=1");
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        UserApp.showDialog(dialog);
    }

    /**
     * Registered for "LOGIN_SUCCESS" when a login flow starts and unregistered in onResume.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LOGIN_SUCCESS".equals(intent.getAction())) {
            }
        }
    };


    public CtActEnvHelper.OnCtViewUrlExecEvent urlEvt=null;
    /**
     * Exposed to page scripts as "BaNative". Overloads of ct_call_native take two to ten arguments
     * and are chosen by argument count. Each forwards to the listener with missing parameters set
     * to "", and returns "" when no listener is set. Bridge methods run off the UI thread, so
     * WebView work below is posted with runOnUiThread.
     */
    public class IsqJavascriptInterface {
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,param4,param5,param6,param7,param8,param9);
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,"","","","","","","","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,"","","","","","","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,"","","","","","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3, String param4) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,param4,"","","","","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3, String param4, String param5) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,param4,param5,"","","","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3, String param4, String param5, String param6) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,param4,param5,param6,"","","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3, String param4, String param5, String param6, String param7) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,param4,param5,param6,param7,"","");
            }
            return "";
        }
        @JavascriptInterface
        public String ct_call_native(String cmd, String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8) {
            if (listener!=null){
                return listener.onCtCallNative(cmd,param1,param2,param3,param4,param5,param6,param7,param8,"");
            }
            return "";
        }


        @JavascriptInterface
        public void needUserLogin() {
            callLogin = true;
            try {
                getActivity().registerReceiver(receiver, new IntentFilter("LOGIN_SUCCESS"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserApp.callAppURL(getActivity(), "app://login/?needBroadcast=1");
        }

        @JavascriptInterface
        public void needUserToken() {
            // A token is sent only when the user is logged in and WISQTOKEN is present and
            // non-empty; otherwise the login dialog is offered instead.
            if (UserApp.curApp().isLoggedIn() && UserApp.curApp().getUserProps().get("WISQTOKEN") != null && UserApp.curApp().getUserProps().get("WISQTOKEN").toString().length() > 0) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String pageUrl = webView.getUrl();
                        // Only pages whose URL passes CookieUtils.isIsqHostUrl receive the token;
                        // for any other page, or a null URL, nothing is sent.
                        if (pageUrl == null || !CookieUtils.isIsqHostUrl(pageUrl)) return;
                        JSONObject ob = new JSONObject();
                        try {
                            // The values are turned into strings by concatenation before being
                            // placed in the JSON object.
                            ob.put("access_token", "" + UserApp.curApp().getUserProps().get("WISQTOKEN"));
                            ob.put("open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
                            ob.put("open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The JSON object is inserted as a script literal argument to
                        // native_login_callback, and the call is wrapped in try/catch so pages
                        // without that function raise no error.
                        webView.loadUrl("javascript:try{native_login_callback(" + ob.toString() + ");" + "}catch(ex){}");
                        //共享cookie
                        CookieUtils.setCookie(getActivity(), webView.getUrl());
                    }
                });
            } else {
                showLoginDialog();
            }
        }
    }


}
