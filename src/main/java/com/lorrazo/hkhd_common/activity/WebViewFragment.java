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
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.utils.CookieUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView and progress bar exist only after onViewCreated has run init, so calls such as
 * loadWebUrl and onPause dereference webView and need the view to be created first.
 */
public class WebViewFragment extends CtFragment {

    /**
     * Implemented by the host. Bridge calls from page script reach it on the UI thread;
     * onLoadWebUrl and onPageFinished come from the WebViewClient.
     */
    public interface WebViewFragmentListener {
        void onCtCallNative(String cmd, String opt, String param1, String param2, String param3, String param4,
                            String param5, String param6, String param7, String param8);

        void shareable(boolean need);

        void onLoadWebUrl(WebView webView, String url);

        void onPageFinished(WebView view, String url);
    }

    /**
     * Optional. Every use is null-checked, so events are dropped while no listener is set.
     */
    private WebViewFragmentListener listener;

    public void setWebViewListener(WebViewFragmentListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void setJavascriptInterface(Object javascriptInterface) {
        this.javascriptInterface = javascriptInterface;
    }

    private Object javascriptInterface;
    public WebView webView;
    private ProgressBar progressbar;
    /**
     * True while the LOGIN_SUCCESS receiver is registered, so onResume knows it must unregister
     * it.
     */
    private boolean callLogin = false;
    /**
     * Written by checkSharePossibility(boolean) from page script; SHARE_SUCCESS is passed back to
     * the page only while it is true.
     */
    private boolean needShareResult = false;

    /**
     * Kept so showLoginDialog can tell whether a login dialog is already showing.
     */
    AlertDialog dialog;
    /**
     * Registered only on demand by needUserLogin or the login dialog. On LOGIN_SUCCESS it sends
     * the token and open id to the page's native_login_callback and sets cookies for the current
     * URL.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LOGIN_SUCCESS".equals(intent.getAction())) {
                if (webView != null) {
                    JSONObject object = new JSONObject();
                    try {
                        // The "" + concatenation turns a missing user prop into the text "null"
                        // rather than omitting the key.
                        object.put("access_token", "" + UserApp.curApp().getUserProps().get("WISQTOKEN"));
                        object.put("open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The try/catch inside the script keeps a page without native_login_callback
                    // from raising a JavaScript error.
                    webView.loadUrl("javascript:try{native_login_callback(" + object.toString() + ");}catch(ex){}");
                    CookieUtils.setCookie(getActivity(), webView.getUrl());
                }
            }
        }
    };
    /**
     * Lives from onCreate to onDestroy. It reports the share platform to native_share_callback
     * when the page asked for a share result.
     */
    private BroadcastReceiver shareResReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("SHARE_SUCCESS".equals(intent.getAction())) {
                if (webView != null && needShareResult) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // toJsLiteral makes the platform extra a valid argument: a missing
                            // extra becomes JavaScript null, and other text becomes a quoted
                            // string.
                            webView.loadUrl("javascript:try{native_share_callback(" + toJsLiteral(intent.getStringExtra("platform")) + ");" +
                                    "}catch(ex){}");
                        }
                    });
                }
            }
        }
    };

    /**
     * A plain decimal such as 42 or -3.5 is returned bare as a number. Any other text is
     * JSON-quoted, so "wechat" becomes "\"wechat\"". % is escaped because the result goes inside a
     * javascript: URL, where % starts percent-encoding. U+2028 and U+2029 are escaped because JSON
     * allows them raw but older JavaScript reads them as line breaks.
     */
    private static String toJsLiteral(String value) {
        if (value == null) return "null";
        if (value.matches("-?\\d+(\\.\\d+)?")) return value;
        return JSONObject.quote(value).replace("%", "\\u0025")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private String shareDescribe;

    public void setShareDescribe(String shareDescribe) {
        this.shareDescribe = shareDescribe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Paired with unregisterReceiver in onDestroy. If registration throws, the error is
            // printed and the fragment runs without share results.
            getActivity().registerReceiver(shareResReceiver, new IntentFilter("SHARE_SUCCESS"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The layout must contain the webview and progressbar ids that
        // findView looks up.
        return inflater.inflate(R.layout.frg_webview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init uses getView(), so it can only run once the view exists.
        init();
    }

    private void findView() {
        webView = (WebView) getView().findViewById(R.id.webview);
        progressbar = (ProgressBar) getView().findViewById(R.id.progressbar);
    }

    /**
     * Wires both clients, enables JavaScript, appends a marker to the user agent and registers the
     * UseNative bridge before the first loadUrl, so the first page already sees them.
     */
    protected void init() {
        findView();
        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("app://") || url.startsWith("cmd://") || url.startsWith("act://")) {
                    UserApp.gotoURL(getActivity(), url);
                    return true;
                }
                if (url.toLowerCase().startsWith("aishequ://wisq/")) {
                    String v = NetUtil.getUrlParamValue(url, "_APP_CLICK_URL");
                    if (v == null) v = NetUtil.getUrlParamValue(url, "app_click_url");
                    if (v != null && (v.startsWith("app://") || v.startsWith("cmd://") || v.startsWith("act://")))
                        UserApp.gotoURL(getActivity(), v);
                    return true;
                }
                if (url.toLowerCase().startsWith("tel:")) {
                    UserApp.gotoURL(getActivity(), "cmd://dialing/?to=" + url.substring(4));
                    return true;
                }
                if (url.toLowerCase().startsWith("mailto:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    WebViewFragment.this.startActivity(intent);
                    return true;
                }
                if (CookieUtils.isIsqHostUrl(url)) {
                    url = NetUtil.setUrlParamValue(url, "appid", "isqaz");
                }
                url = checkCtUrlSpecVal(url);
                UserApp.LogD("sqweb nav to: " + url);
                view.loadUrl(url);
                if (WebViewFragment.this.listener != null) {
                    WebViewFragment.this.listener.onLoadWebUrl(view, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at each page start; ChromeCilent hides it again when progress reaches 100.
                progressbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (WebViewFragment.this.listener != null) {
                    WebViewFragment.this.listener.onPageFinished(webView, url);
                }
            }
        });
        webView.setWebChromeClient(new ChromeCilent());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " misqazbrowser");
        webView.addJavascriptInterface(new IsqJavascriptInterface(), "UseNative");

        // With no arguments nothing is loaded. The url argument wins; webUrl is used only when url
        // is null or empty.
        Bundle bd = getArguments();
        if (bd == null) return;
        String url = bd.getString("url");
        if (url == null || url.length() == 0)
            url = bd.getString("webUrl");
        if (url != null && url.length() > 0) {
            if (CookieUtils.isIsqHostUrl(url)) {
                url = NetUtil.setUrlParamValue(url, "appid", "isqaz");
            }
            // Token and open id are added only for a recognised host on the first page (no back
            // history), when the URL carries needSqUserLogin=1 and the user is logged in. appid is
            // set again to the same value.
            if (CookieUtils.isIsqHostUrl(url) && !webView.canGoBack() && url.contains("needSqUserLogin=1") && UserApp.curApp().isLoggedIn())
                url = NetUtil.setUrlParamValue(NetUtil.setUrlParamValue(NetUtil.setUrlParamValue(url, "appid", "isqaz"),
                        "access_token", "" + UserApp.curApp().getUserProps().get("WISQTOKEN")),
                        "open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
            url = checkCtUrlSpecVal(url);
            UserApp.LogD("sqweb nav to: " + url);
            webView.loadUrl(url);
        } else {
            UserApp.LogD("sqweb nav to: null");
        }
    }

    public CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = null;

    /**
     * CtActEnvHelper.checkSpecValueEx substitutes special values first, then the URL is made
     * absolute. A leading / gets getBaServerUrl_ne() prepended, so /page/a becomes that base plus
     * /page/a. Text without :// gets getBaServerUrl() prepended, and full URLs pass unchanged.
     * Null or empty input is returned as is.
     */
    public String checkCtUrlSpecVal(String url) {
        if (url == null || url.length() == 0)
            return url;
        url = CtActEnvHelper.checkSpecValueEx(getActivity(), url, null, null, true);
        if (url.startsWith("/")) {
            url = UserApp.getBaServerUrl_ne() + url;
        } else if (!url.contains("://")) {
            url = UserApp.getBaServerUrl() + url;
        }
        return url;
    }

    /**
     * Navigation entry for the host. It routes like shouldOverrideUrlLoading, but it has no tel:
     * or mailto: handling, reads only _APP_CLICK_URL and does not notify the listener. A null URL
     * is only logged.
     */
    public void loadWebUrl(String url) {
        if (url != null) {
            if (url.startsWith("app://") || url.startsWith("cmd://") || url.startsWith("act://")) {
                UserApp.gotoURL(getActivity(), url);
                return;
            }
            if (url.toLowerCase().startsWith("aishequ://wisq/")) {
                String v = NetUtil.getUrlParamValue(url, "_APP_CLICK_URL");
                if (v != null && (v.startsWith("app://") || v.startsWith("cmd://") || v.startsWith("act://")))
                    UserApp.gotoURL(getActivity(), v);
                return;
            }
            if (CookieUtils.isIsqHostUrl(url)) {
                url = NetUtil.setUrlParamValue(url, "appid", "isqaz");
                // Same token rule as the start URL: only on the first page, when needSqUserLogin=1
                // is present and the user is logged in.
                if (!webView.canGoBack() && url.contains("needSqUserLogin=1") && UserApp.curApp().isLoggedIn())
                    url = NetUtil.setUrlParamValue(NetUtil.setUrlParamValue(url, "access_token", "" + UserApp.curApp().getUserProps().get("WISQTOKEN")),
                            "open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
            }
            url = checkCtUrlSpecVal(url);
            UserApp.LogD("sqweb nav to: " + url);
            webView.loadUrl(url);
        } else {
            UserApp.LogD("sqweb nav to: null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls share one try block, so if unregistering throws, the pause_video call is
        // skipped.
        try {
            getActivity().unregisterReceiver(shareResReceiver);
            webView.loadUrl("javascript:try{pause_video();}catch(ex){}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login receiver is removed on the first resume after registration, so LOGIN_SUCCESS
        // must be broadcast before this fragment resumes again from the login screen.
        if (callLogin) {
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            callLogin = false;
        }
    }

    /**
     * Returns true when it consumed back by stepping back in history. Otherwise it asks the page
     * to pause video and returns false so the host handles back; it also returns false when there
     * is no WebView.
     */
    public boolean webViewGoBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }

            webView.loadUrl("javascript:try{pause_video();}catch(ex){}");
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any page video when the fragment leaves the foreground; webView must already
        // exist here.
        webView.loadUrl("javascript:try{pause_video();}catch(ex){}");
    }

    /**
     * Drives the progress bar and answers page file-input requests.
     */
    class ChromeCilent extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView arg0, int progress) {
            if (progressbar != null) {
                progressbar.setProgress(progress);
                // At 100 the bar is hidden; onPageStarted shows it again for the next page.
                if (progress == 100) {
                    progressbar.setVisibility(View.GONE);
                }
            }
        }

        /**
         * These overloads are not overrides of a public method. Older WebView versions look them
         * up by name, so their signatures must stay as they are.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooserImpl(uploadFile, "*/*");
        }

        ;

        public void openFileChooser(ValueCallback<Uri> uploadMgs, String AcceptType) {
            if (AcceptType.contains(",")) {
                String types[] = AcceptType.split(",");
                AcceptType = getType(types);
            } else {
                if (!AcceptType.contains("/")) {
                    AcceptType = "*/*";
                }
            }
            openFileChooserImpl(uploadMgs, AcceptType);
        }

        ;

        public void openFileChooser(ValueCallback<Uri> uploadMgs, String AcceptType, String capture) {
            if (AcceptType.contains(",")) {
                String types[] = AcceptType.split(",");
                AcceptType = getType(types);
            } else {
                if (!AcceptType.contains("/")) {
                    AcceptType = "*/*";
                }
            }
            openFileChooserImpl(uploadMgs, AcceptType);
        }
        // Android5.0以上
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means this fragment owns filePathCallback and must answer it, which
            // onActivityResult does.
            if (Build.VERSION.SDK_INT >= 21) {
                String[] accept = fileChooserParams.getAcceptTypes();
                String type = getType(accept);
                openFileChooserImplForAndroid5(filePathCallback, type);
            }
            return true;
        }

    }

    private String getType(String[] acceptTypes){
        try {
            if (acceptTypes == null || acceptTypes.length == 0) {
                return "*/*";
            }
            if (acceptTypes.length == 1) {
                if (!acceptTypes[0].contains(",")) {
                    return acceptTypes[0];
                } else {
                    acceptTypes = acceptTypes[0].split(",");
                }
            }
            //分割处理type
            Pattern p = Pattern.compile("([^/]*)/[^/]*");
            Set<String> typeset = new HashSet<String>();
            List<String> prelist = new ArrayList<>();
            for (int i = 0; i < acceptTypes.length; i++) {
                Matcher m = p.matcher(acceptTypes[i]);
                if (m.find()) {
                    typeset.add(m.group(1));
                    prelist.add(m.group(1));
                }
            }
            if (typeset.size() == 1 && typeset.contains(prelist.get(0))) {
                return prelist.get(0) + "/*";
            } else if (typeset.size() > 1) {
                return "*/*";
            }
            return "*/*";
        }catch(Exception e){
            return "*/*";
        }
    }

    /**
     * Pending WebView callbacks, each cleared after being answered so a second result for the same
     * request is ignored.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroidL;
    /**
     * Request codes that onActivityResult uses to tell which callback a picker result belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * 处理文件上传
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg,String type) {
        // Stored so onActivityResult can answer this request once the picker returns.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/jpeg;image/jpg;image/png");
        startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg,String type) {
        mUploadMessageForAndroidL = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType(type != null && type.contains("/") ? type : "*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A cancelled pick or missing data still answers the callback, with null, so the
            // page's pending request ends.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroidL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result != null) {
                mUploadMessageForAndroidL.onReceiveValue(new Uri[]{result});
            } else {
                // On cancel the newer callback gets an empty array rather than null.
                mUploadMessageForAndroidL.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroidL = null;
        }
    }

    /**
     * Registered as "UseNative". Its methods are called on a WebView background thread; those that
     * call the listener or webView hand the work to runOnUiThread.
     */
    public class IsqJavascriptInterface {
        @JavascriptInterface
        public void ct_call_native(final String cmd, final String opt, final String param1, final String param2,
                                   final String param3, final String param4, final String param5, final String param6,
                                   final String param7, final String param8) {
            // The ten strings are passed to the listener unchanged.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) listener.onCtCallNative(cmd, opt, param1, param2, param3, param4, param5,
                            param6, param7, param8);
                }
            });
        }

        @JavascriptInterface
        public void checkSharePossibility() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) listener.shareable(true);
                }
            });
        }

        @JavascriptInterface
        public void checkSharePossibility(final boolean needShareResult) {
            // The field is set before posting, so a SHARE_SUCCESS arriving afterwards already sees
            // the page's choice.
            WebViewFragment.this.needShareResult = needShareResult;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) listener.shareable(needShareResult);
                }
            });
        }

        @JavascriptInterface
        public void passShareParams(final String shareJson) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TypeUtil.jsonStrToMap(shareJson);
                }
            });
        }

        @JavascriptInterface
        public void needUserLogin() {
            // Registers the receiver before opening the login screen with needBroadcast=1, so the
            // LOGIN_SUCCESS reply is caught. callLogin makes the next onResume unregister it.
            callLogin = true;
            try {
                getActivity().registerReceiver(receiver, new IntentFilter("LOGIN_SUCCESS"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserApp.callAppURL(getActivity(), "app://login/?needBroadcast=1");
        }

        @JavascriptInterface
        public void onVideoStateChange(boolean isPlaying) {

        }

        @JavascriptInterface
        public void needUserToken() {
            // Without a login or a non-empty token it asks the user to log in instead; a
            // successful login then delivers the token through the LOGIN_SUCCESS receiver.
            if (!UserApp.curApp().isLoggedIn() || UserApp.curApp().getUserProps().get("WISQTOKEN") == null ||
                    UserApp.curApp().getUserProps().get("WISQTOKEN").toString().length() == 0) {
                showLoginDialog();
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String pageUrl = webView.getUrl();
                    // The token is sent only while the current page is on a host
                    // CookieUtils.isIsqHostUrl accepts; otherwise nothing happens.
                    if (pageUrl == null || !CookieUtils.isIsqHostUrl(pageUrl)) return;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("access_token", "" + UserApp.curApp().getUserProps().get("WISQTOKEN"));
                        object.put("open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
                        object.put("open_id", "" + UserApp.curApp().getUserProps().get("WISQOPENID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl("javascript:try{native_login_callback(" + object.toString() + ");}catch(ex){}");
                    CookieUtils.setCookie(getActivity(), webView.getUrl());
                }
            });
        }
    }

    private void showLoginDialog() {
        // At most one login dialog at a time; a second request while it is showing does nothing.
        if (dialog != null && dialog.isShowing()) return;
        dialog = UserApp.createAlertDlgBuilder(getActivity())
                .setTitle("尚未登录").setMessage("此功能需要登录后才能使用，请先执行登录操作")
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same sequence as needUserLogin: register for LOGIN_SUCCESS, mark
                        // callLogin, then open the login screen.
                        callLogin = true;
                        try {
                            getActivity().registerReceiver(receiver, new IntentFilter("LOGIN_SUCCESS"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UserApp.callAppURL(getActivity(), "app://login/?needBroadcast=1");
                    }
                }).setNegativeButton("取消", null).create();
        UserApp.showDialog(dialog);
    }
}
