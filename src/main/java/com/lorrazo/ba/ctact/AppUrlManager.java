package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ct.MultiDexHelper;
import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.login.CtLogoutHelper;
import com.lorrazo.ba.util.CtRuntimeCancelException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AppUrlManager {
    /**
     * Null until initRes finds a running app. Every resolver retries initRes when this is null, so
     * calls made before the app exists just return 0 or false.
     */
    private static Resources ress;
    private static String pkgName = "";
    /**
     * checkRegParsers asks these from last to first, so the most recently registered parser wins.
     * isUrl asks them first to last.
     */
    private static List<AppUrlParserIntf> urlParsers = new ArrayList<AppUrlParserIntf>();
    private static Map<String, String> actParsers = new HashMap<String, String>();
    /**
     * Maps a URL prefix to a replacement URL. The text after the prefix is merged into the
     * replacement as query parameters.
     */
    private static Map<String, String> urlReplaces = new HashMap<String, String>();
    /**
     * -1 means not looked up yet. Whatever the lookup returns, including 0 for a missing id, is
     * cached and never retried.
     */
    private static int histTagId = -1;
    private static int histLayoutId = -1;
    private static int histContentId = -1;

    /**
     * HashMap put, so registering the same act again replaces the earlier class name.
     */
    public static void registerActParser(String act, String className) {
        actParsers.put(act, className);
    }

    /**
     * Registering the same prefix again replaces its replacement. If several prefixes match one
     * URL, they are applied one after another in HashMap iteration order, each seeing the result
     * of the previous one.
     */
    public static void registerUrlReplacer(String prefix, String repStr) {
        urlReplaces.put(prefix, repStr);
    }

    /**
     * Duplicates are allowed; the parser is appended, which gives it the highest priority in
     * checkRegParsers.
     */
    public static void registerParser(AppUrlParserIntf parser) {
        urlParsers.add(parser);
    }

    /**
     * Loads only once. If no app exists yet, both fields keep their defaults and the next resolver
     * call tries again.
     */
    public static void initRes() {
        if (ress == null && UserApp.curApp() != null) {
            ress = UserApp.curApp().getResources();
            pkgName = UserApp.curApp().getPackageName();
        }
    }

    public static List<String> getAllUrlInfo() {
        List<String> res = new ArrayList<String>();
        res.addAll(urlReplaces.keySet());
        for (AppUrlParserIntf parser : urlParsers) {
            res.add(parser.getSampleUrl());
        }
        for (String key : actParsers.keySet()){
            res.add("act://"+key+"/");
        }
        return res;
    }

    public static int getAndroidResourceIdOfURL(String url) {
        if (url == null || url.length() == 0)
            return 0;
        // The second emptiness test catches input that was only whitespace before trimming.
        url = url.trim();
        if (url == null || url.length() == 0)
            return 0;
        if (ress == null) {
            initRes();
        }
        if (ress == null)
            return 0;
        if (!url.startsWith("res://")) {
            return 0;
        }
        String res = url.substring(6);
        //res的格式为：res://<package>:<type>/<name>
        int p = res.indexOf(':');
        String packName = pkgName;
        if (p > 0) {//获取pkgName
            packName = res.substring(0, p);
            res = res.substring(p + 1);
        }
        p = res.indexOf('/');
        String resType = null;
        if (p > 0) {//获取资源类型
            resType = res.substring(0, p);
            res = res.substring(p + 1);
        }
        // getIdentifier yields 0 when nothing matches, and callers treat 0 as not found.
        return ress.getIdentifier(res, resType, packName);
    }

    public static boolean startActivity(Context context, String url) {
        if (url == null || url.length() == 0)
            return false;
        if (context == null)
            return false;
        if (ress == null) {
            initRes();
        }
        if (!url.startsWith("act://")) {
            return false;
        }
        String actStr = url.substring(6);
        int pn = actStr.indexOf(':');
        int ps = actStr.indexOf('/');
        if (ps > 0 && pn > 0 && pn > ps)
            pn = -1;
        String appPkgName = pkgName;
        if (pn > 0) {//获取指定的pkgName
            appPkgName = actStr.substring(0, pn);
            actStr = actStr.substring(pn + 1);
        }
        // Parameters are read from the remainder after any package prefix. IntentType, Uri and
        // actRequestCode are interpreted below; every other key becomes an extra.
        Map<String, Object> paramMap = NetUtil.getUrlParamMap(actStr);
        ps = actStr.indexOf('/');
        String action = actStr;
        if (ps > 0){
            action = actStr.substring(0, ps);
        }
        // A leading dot marks a class name relative to the package that was just chosen.
        if (actStr.charAt(0)=='.') {
            action = appPkgName + action;
        }
        String multiTypeClass = null;
        // "view" is shorthand for ACTION_VIEW and sets no explicit class.
        if (action.equals(Intent.ACTION_VIEW) || action.equals("view")) {
            action = Intent.ACTION_VIEW;
        } else if (action.equals(Intent.ACTION_DIAL) || action.equals(Intent.ACTION_CALL) || action.equals(Intent.ACTION_SENDTO) || action.equals(Intent.ACTION_SEND)) {
            // system actions are used as the intent action itself
        } else {
            // Any other action text is treated as an activity class or short name, and the intent
            // itself carries ACTION_VIEW.
            multiTypeClass = action;
            action = Intent.ACTION_VIEW;
        }
        // IntentType becomes the MIME type and Uri becomes the intent data. putParamMapToIntent
        // skips both keys so they are not also added as extras.
        String strIntType = (String) paramMap.get("IntentType");
        String dataUri = (String) paramMap.get("Uri");
        Uri uri = null;
        if (dataUri != null && dataUri.length() > 0)
            uri = Uri.parse(dataUri);
        Intent intent = uri != null ? new Intent(action, uri) : new Intent(action);
        if (strIntType != null && strIntType.length() > 0) {
            intent.setType(strIntType);
        }
        // A registered act name is swapped for its class first. The registered value may itself be
        // one of the short names below, which are then expanded.
        if (actParsers.get(multiTypeClass) != null) {
            multiTypeClass = actParsers.get(multiTypeClass);
        }
        // Built-in short names map to this library's own activity classes inside the target
        // package.
        if ("ct".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CtActivity";
        }
        if ("cturl".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CtUrlDataActivity";
        }
        if ("cv".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CvActivity";
        }
        if ("cvt".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CvtActivity";
        }
        // The explicit class is looked up in appPkgName, which is either the URL's package or the
        // app's own package.
        if (multiTypeClass != null)
            intent.setClassName(appPkgName, multiTypeClass);
        putParamMapToIntent(paramMap, intent);
        // Checking resolution first turns an unknown class or action into a toast and a false
        // result, instead of an exception from startActivity.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            UserApp.logAndShowToast(context, UserApp.getResStringFmt("ba_appurl_object_not_found", "未找到对象%s", url));
            return false;
        }
        try {
            // actRequestCode asks for a result, which only an Activity can receive; any other
            // context falls back to a plain start. The key is also copied into the extras.
            if (paramMap.containsKey("actRequestCode") && (context instanceof Activity)) {
                int requestCode = TypeUtil.ObjectToInt(paramMap.get("actRequestCode"));
                ((Activity)context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            UserApp.logAndShowToast(context, UserApp.getResStringFmt("ba_appurl_exec_error", "执行出错：%s", ex.getMessage()));
        }
        return true;
    }

    public static Intent getActUrlIntent(Context context, String url) {
        if (url == null || url.length() == 0)
            return null;
        for (Entry<String, String> rep : urlReplaces.entrySet()) {
            if (url.startsWith(rep.getKey())) {
                String odd = url.substring(rep.getKey().length());
                url = rep.getValue();
                if (odd != null && odd.length() > 0) {
                    if (url.indexOf('?') > 0) {
                        if (odd.startsWith("?")) {
                            url += ("&" + odd.substring(1));
                        } else if (odd.startsWith("&")) {
                            url += odd;
                        } else {
                            url += ("&" + odd);
                        }
                    } else {
                        if (odd.startsWith("?")) {
                            url += odd;
                        } else {
                            url += "?" + odd;
                        }
                    }
                }
            }
        }
        url = CtActEnvHelper.checkSpecValueEx(context, url, null, null, true);
        if (url == null || url.length() == 0)
            return null;
        if (url == null || url.length() == 0)
            return null;
        if (context == null)
            return null;
        if (ress == null) {
            initRes();
        }
        if (!url.startsWith("act://")) {
            return null;
        }
        String actStr = url.substring(6);
        int pn = actStr.indexOf(':');
        int ps = actStr.indexOf('/');
        if (ps > 0 && pn > 0 && pn > ps)
            pn = -1;
        String appPkgName = pkgName;
        if (pn > 0) {//获取指定的pkgName
            appPkgName = actStr.substring(0, pn);
            actStr = actStr.substring(pn + 1);
        }
        Map<String, Object> paramMap = NetUtil.getUrlParamMap(actStr);
        ps = actStr.indexOf('/');
        String action = actStr;
        if (ps > 0){
            action = actStr.substring(0, ps);
        }
        if (actStr.charAt(0)=='.') {
            action = appPkgName + action;
        }
        String multiTypeClass = null;
        if (action.equals(Intent.ACTION_VIEW) || action.equals("view")) {
            action = Intent.ACTION_VIEW;
        } else if (action.equals(Intent.ACTION_DIAL) || action.equals(Intent.ACTION_CALL) || action.equals(Intent.ACTION_SENDTO) || action.equals(Intent.ACTION_SEND)) {
            // system actions are used as the intent action itself
        } else {
            multiTypeClass = action;
            action = Intent.ACTION_VIEW;
        }
        String strIntType = (String) paramMap.get("IntentType");
        String dataUri = (String) paramMap.get("Uri");
        Uri uri = null;
        if (dataUri != null && dataUri.length() > 0)
            uri = Uri.parse(dataUri);
        Intent intent = uri != null ? new Intent(action, uri) : new Intent(action);
        if (strIntType != null && strIntType.length() > 0) {
            intent.setType(strIntType);
        }
        if (actParsers.get(multiTypeClass) != null) {
            multiTypeClass = actParsers.get(multiTypeClass);
        }
        if ("ct".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CtActivity";
        }
        if ("cturl".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CtUrlDataActivity";
        }
        if ("cv".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CvActivity";
        }
        if ("cvt".equals(multiTypeClass)) {
            multiTypeClass = "com.lorrazo.ba.ctact.CvtActivity";
        }
        if (multiTypeClass != null)
            intent.setClassName(appPkgName, multiTypeClass);
        putParamMapToIntent(paramMap, intent);
        return intent;
    }

    /**
     * Adds every query parameter of url to intent as extras, with the same typed-prefix rules.
     */
    public static void putUrlParamToIntent(String url, Intent intent) {
        putParamMapToIntent(NetUtil.getUrlParamMap(url), intent);
    }

    /**
     * Each value is first converted to a string. A "(Integer)", "(Double)" or "(Boolean)" prefix
     * turns the rest into a typed extra, so "(Integer)42" becomes int 42 and "(Boolean)true"
     * becomes boolean true. Any other value stays a String extra. Unparsable numbers make parseInt
     * or parseDouble throw NumberFormatException, which leaves this method.
     */
    public static void putParamMapToIntent(Map<String, Object> paramMap, Intent intent) {
        for (String key : paramMap.keySet()) {
            if (key.equals("IntentType") || key.equals("Uri"))
                continue;
            String value = TypeUtil.ObjectToString(paramMap.get(key));
            // A null value is still stored, as a null String extra, so the key is present in the
            // intent.
            if (value == null) {
                intent.putExtra(key, value);
                continue;
            }
            if (value.startsWith("(Integer)")) {
                // 9 and 8 are the lengths of the "(Integer)"/"(Boolean)" and "(Double)" prefixes.
                intent.putExtra(key, Integer.parseInt(value.substring(9)));
            } else if (value.startsWith("(Double)")) {
                intent.putExtra(key, Double.parseDouble(value.substring(8)));
            } else if (value.startsWith("(Boolean)")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(9)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    /**
     * Copies every intent extra into paramMap as a string, except addparam keys. Those are
     * collected into one query string stored under "extraParams". For example, extras {name:"n",
     * addparam:"a=1"} put name="n" and extraParams "&addparam=a=1". A missing extras bundle leaves
     * paramMap unchanged.
     */
    public static void putIntentToParamMap(Intent intent, Map<String, Object> paramMap) {
        Bundle bund = intent.getExtras();
        if (bund == null)
            return;
        String prms = "?";
        for (String key : bund.keySet()) {
            if (key.equalsIgnoreCase("addparam")) {
                // Plain addparam is appended directly, while addparam_* keys are set through
                // NetUtil.setUrlParamValue on the growing string.
                prms += ("&addparam=" + TypeUtil.ObjectToString(bund.get(key)));
            } else if (key.toLowerCase().startsWith("addparam_")) {
                prms = NetUtil.setUrlParamValue(prms, key, TypeUtil.ObjectToString(bund.get(key)));
            } else {
                paramMap.put(key, TypeUtil.ObjectToString(bund.get(key)));
            }
        }
        // Strips the leading "?". When no addparam key was seen, the string becomes empty and
        // extraParams is not set.
        if (prms.length() > 0) prms = prms.substring(1);
        if (prms.length() > 0) paramMap.put("extraParams", prms);
    }

    public static boolean sendBroadCast(Context context, String url) {
        if (url == null || url.length() == 0)
            return false;
        if (context == null)
            return false;
        if (ress == null) {
            initRes();
        }
        if (!url.startsWith("broadcast://")) {
            return false;
        }
        String actStr = url.substring(12);
        String intAction = actStr;
        int ps = actStr.indexOf('/');
        if (ps > 0) intAction = actStr.substring(0, ps);
        //检查paramMap
        Map<String, Object> paramMap = NetUtil.getUrlParamMap(actStr);
        Intent intent = new Intent(intAction);
        putParamMapToIntent(paramMap, intent);
        try {
            context.sendBroadcast(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
            UserApp.showToast(context, UserApp.getResStringFmt("ba_appurl_exec_error", "执行出错：%s", ex.getMessage()));
        }
        return true;
    }

    /**
     * Opens url as an ACTION_VIEW Uri. It returns false when no activity can handle it, so callers
     * can show their own message. Returns true once a start is attempted, even if startActivity
     * throws.
     */
    public static boolean startUri(Context context, String url) {
        if (url == null || url.length() == 0)
            return false;
        if (context == null)
            return false;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (Throwable ex) {
            ex.printStackTrace();
            UserApp.logAndShowToast(context, UserApp.getResStringFmt("ba_appurl_exec_url_error", "执行URL出错 - %s ：%s", url, ex.getMessage()));
        }
        return true;
    }

    /**
     * Global-parameter key that carries a settingdialog target URL across the trip to the location
     * settings screen. returnTo reads it back.
     */
    public static final String CLICK_TARGET_URL = "Click_Target_Url";

    public static boolean gotoURL(final Context context, final View view, String url) {
        while (url != null && url.length() != 0) {
            // Same prefix replacement and suffix merging as in getActUrlIntent.
            for (Entry<String, String> rep : urlReplaces.entrySet()) {
                if (url.startsWith(rep.getKey())) {
                    String odd = url.substring(rep.getKey().length());
                    url = rep.getValue();
                    if (odd != null && odd.length() > 0) {
                        if (url.indexOf('?') > 0) {
                            if (odd.startsWith("?")) {
                                url += ("&" + odd.substring(1));
                            } else if (odd.startsWith("&")) {
                                url += odd;
                            } else {
                                url += ("&" + odd);
                            }
                        } else {
                            if (odd.startsWith("?")) {
                                url += odd;
                            } else {
                                url += "?" + odd;
                            }
                        }
                    }
                }
            }
            //处理一些特定的变量
            url = CtActEnvHelper.checkSpecValueEx(context, url, null, null, true);
            //应用URL-call事件
            url = UserApp.curApp().onAppURLCall(context, view, url);
            // The application hook may rewrite the URL; returning null or empty cancels
            // navigation.
            if (url == null || url.length() == 0)
                return false;
            UserApp.LogD("gotourl: " + url);
            // Login and confirmation gates run before parsers and schemes, so their parameters
            // work on a URL of any scheme.
            if (checkCvUrlTips(context, view, url)) return true;
            if (checkRegParsers(context, url)) return true;
            if (url.startsWith("act://"))
                return startActivity(context, url);
            if (url.startsWith("broadcast://"))
                return sendBroadCast(context, url);
            // Only commands that executeCmdUrl does not recognize come back false; those get a
            // toast.
            if (url.startsWith("cmd://")) {
                boolean ok = executeCmdUrl(context, view, url);
                if (!ok) {
                    UserApp.showToast(context, UserApp.getResStringFmt("ba_appurl_cmd_url_not_supported", "不支持的cmdURL - %s", url));
                }
                return ok;
            }
            //app://gotourl/?url=encode(gotourl)  - 实现 url 跳转
            //nop://
            //uri://<Uri>
            //cmd://return/
            //cmd://finish/
            //cmd://alert/?msg=xxx&title=yyyy
            //cmd://settingdialog/?type=gps&msg=xxx&title=yyyy&target=url
            //cmd://dialing/?to=xxxx
            //cmd://sendsms/?to=xxx&msg=xxx
            //cmd://sendmsg/?title=xxxxxx&msg=xxxxxxx
            //cmd://abort_if/?test=
            //cmd://showview/?value=1 or 0 or toggle & id=<ctName> or tag=<tag>
            //cmd://hideview/?id=<ctName> or tag=<tag>
            //cmd://setview/
            //cmd://hidekb/?id=<ctName>
            //cmd://showkb/?id=<ctName>
            //cmd://setgparamvalue/
            //cmd://setshareprefvalue/
            //cmd://setintentvalue/
            //cmd://selectitem/?emptyHint=&target=<--->&itemList=<-->&itemData=<-->&title=xxxx&msg=xxxx&[textfield=]&[valuefield=]
            //cmd://selectitem/?emptyHint=&target=<--->&itemList=<-->&itemData=<-->&title=xxxx&msg=xxxx&check_field=xxx&[textfield=]
            //cmd://selectitem/?emptyHint=&target=<--->&itemList=<-->&itemData=<-->&title=xxxx&msg=xxxx&needResMap=1&[textfield=]
            if (url.startsWith("app://gotourl/")) {
                url = NetUtil.getUrlParamValue(url, "url");
            } else if (url.startsWith("nop://")) {
                return true;
            } else if (url.startsWith("uri://")) {
                if (!startUri(context, url.substring(6))) {
                    UserApp.logAndShowToast(context, UserApp.getResStringFmt("ba_appurl_uri_not_found", "未找到URI的执行方式 - %s", url));
                }
                return true;
            } else {
                if (!startUri(context, url)) {
                    UserApp.logAndShowToast(context, UserApp.getResStringFmt("ba_appurl_url_not_supported", "不支持的URL - %s", url));
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when it takes over the URL and false to let gotoURL go on. It checks in order:
     * checkLogin, cv_confirm, cv_tip, cv_execwhen, then cv_finish_parent.
     */
    public static boolean checkCvUrlTips(final Context context, final View view, String url) {
        String tips = NetUtil.getUrlParamValue(url, "checkLogin");
        String returnUrl;
        if (tips != null && tips.length() > 0) {
            // Any non-empty checkLogin value needs isLoggedIn; value "6" also needs
            // isReallyLoggedIn. The full URL, checkLogin included, is handed to the login prompt,
            // so a later re-run is checked again and passes once logged in.
            if (!UserApp.curApp().isLoggedIn()) {
                returnUrl = url;
                showLoginForm(context, returnUrl, tips);
                return true;
            } else if ("6".equals(tips)) {
                if (!UserApp.curApp().isReallyLoggedIn()) {
                    returnUrl = url;
                    showLoginForm(context, returnUrl, tips);
                    return true;
                }
            }
        }
        tips = NetUtil.getUrlParamValue(url, "cv_confirm");
        if (tips != null && tips.length() > 0) {
            // The parameter is removed before re-entry, so choosing OK does not show the same
            // confirmation again. Cancel just closes the dialog.
            final String nextUrl = NetUtil.removeOneUrlParam(url, "cv_confirm");
            AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(context);
            dlg.setMessage(tips);
            dlg.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserApp.hideDialog(dialog);
                    gotoURL(context, view, nextUrl);
                }
            });
            dlg.setNegativeButton(UserApp.getResString("ba_btn_cancel"), null);
            UserApp.showDialog(dlg.create());
            return true;
        }
        tips = NetUtil.getUrlParamValue(url, "cv_tip");
        if (tips != null && tips.length() > 0) {
            // Same as cv_confirm, but with only an OK button, so the tip is always followed by
            // navigation.
            final String nextUrl = NetUtil.removeOneUrlParam(url, "cv_tip");
            AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(context);
            dlg.setMessage(tips);
            dlg.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserApp.hideDialog(dialog);
                    gotoURL(context, view, nextUrl);
                }
            });
            UserApp.showDialog(dlg.create());
            return true;
        }
        tips = NetUtil.getUrlParamValue(url, "cv_execwhen");
        // Only a null value skips this test; an empty value is still evaluated. A false expression
        // swallows the URL silently by returning true.
        if (tips != null) {
            tips = CtActEnvHelper.trimExprVal(tips);
            if (!CtAcExprHelper.evalExpr(tips))
                return true;
        }
        tips = NetUtil.getUrlParamValue(url, "cv_finish_parent");
        // Finishes the current Activity but returns false, so the target URL is still launched
        // from it.
        if (tips != null && "1".equals(tips) && (context instanceof Activity)) {
            ((Activity)context).finish();
        }
        return false;
    }

    /**
     * Walks from the last registered parser to the first and stops at the first one that handles
     * the URL.
     */
    public static boolean checkRegParsers(Context context, String url) {
        for (int i = urlParsers.size() - 1; i >= 0; i--) {
            if (urlParsers.get(i).gotoUrl(context, url))
                return true;
        }
        return false;
    }

    public static boolean showLoginError(final Context context, String msg) {
        if (msg.indexOf("请重新登录") < 0
                && msg.indexOf("please relogin") < 0)  //not login error
            return false;
        CtLogoutHelper.callLogout(context, false, new CtLogoutHelper.AfterLogoutEvent() {
            @Override
            public void afterLogout() {
                UserApp.curApp().initDefUserProps();
                UserApp.curApp().saveUserInfo();
            }
        });
        AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(context);
        dlg.setTitle(UserApp.getResString("ba_msg_error"));
        dlg.setMessage(msg);
        dlg.setPositiveButton(UserApp.getResString("ba_btn_login"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserApp.hideDialog(dialog);
                gotoURL(context, null, "app://login/");
            }
        });
        dlg.setNegativeButton(UserApp.getResString("ba_btn_cancel"), null);
        UserApp.showDialog(dlg.create());
        return true;
    }

    /**
     * The dialog title comes from the URL's checkLoginName parameter. showLoginFormEx falls back
     * to a default text when it is missing.
     */
    public static void showLoginForm(final Context context, final String returnUrl, String checkValue) {
        String title = NetUtil.getUrlParamValue(returnUrl, "checkLoginName");
        showLoginFormEx(context, returnUrl, checkValue, title);
    }

    /**
     * checkValue picks the prompt. "1" is a dialog whose login button passes returnUrl as
     * returnurl. "4" is a dialog that passes returnurl only when redirect=1, with checkLogin and
     * redirect removed. "2" is a message only. "3" offers login now or later. "5" opens login
     * directly without a return URL, and "6" opens login directly with one. Any other value shows
     * nothing.
     */
    public static void showLoginFormEx(final Context context, final String returnUrl, String checkValue, String title) {
        if (title == null || title.length() == 0)
            title = UserApp.getResString("ba_appurl_not_logged_in", "尚未登录");
        if ("1".equals(checkValue)) {
            AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(context);
            dlg.setTitle(title);
            dlg.setMessage(UserApp.getResString("ba_appurl_please_login_first", "此功能需要登录后才能使用，请先执行登录操作"));
            dlg.setPositiveButton(UserApp.getResString("ba_btn_login"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserApp.hideDialog(dialog);
                    String url = "app://login/";
                    if (returnUrl != null && returnUrl.length() > 0) {
                        // returnUrl is kept whole, checkLogin included, so the gate is evaluated
                        // again when the login flow navigates back to it.
                        url = NetUtil.setUrlParamValue(url, "returnurl", returnUrl);
                    }
                    gotoURL(context, null, url);
                }
            });
            dlg.setNegativeButton(UserApp.getResString("ba_btn_cancel"), null);
            UserApp.showDialog(dlg.create());
        } else if ("4".equals(checkValue)) {
            AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(context);
            dlg.setTitle(title);
            dlg.setMessage(UserApp.getResString("ba_appurl_please_login_first", "此功能需要登录后才能使用，请先执行登录操作"));
            dlg.setPositiveButton("登录", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserApp.hideDialog(dialog);
                    String url = "app://login/";
                    String redirect = NetUtil.getUrlParamValue(returnUrl, "redirect");
                    if (redirect != null && redirect.equals("1")) {
                        // Removing checkLogin and redirect keeps the returned URL from triggering
                        // this prompt again.
                        String url1 = NetUtil.removeOneUrlParam(returnUrl, "checkLogin");
                        url1 = NetUtil.removeOneUrlParam(url1, "redirect");
                        url = NetUtil.setUrlParamValue(url, "returnurl", url1);
                    }
                    gotoURL(context, null, url);
                }
            });
            dlg.setNegativeButton(UserApp.getResString("ba_btn_cancel"), null);
            UserApp.showDialog(dlg.create());
        } else if ("2".equals(checkValue)) {
            UserApp.showMessage(context, title, UserApp.getResString("ba_appurl_function_need_login", "此功能需要登录后才能使用"));
        } else if ("3".equals(checkValue)) {
            AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(context);
            dlg.setTitle(title);
            dlg.setMessage(UserApp.getResString("ba_appurl_full_function_need_login", "此功能需要登录后才能完全使用，未登录状态下只能完成部分操作"));
            dlg.setPositiveButton(UserApp.getResString("ba_appurl_btn_login_now", "立即登录"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserApp.hideDialog(dialog);
                    String url = "app://login/";
                    if (returnUrl != null && returnUrl.length() > 0) {
                        url = NetUtil.setUrlParamValue(url, "returnurl", returnUrl);
                    }
                    gotoURL(context, null, url);
                }
            });
            dlg.setNeutralButton(UserApp.getResString("ba_appurl_btn_login_later", "暂不登录"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserApp.hideDialog(dialog);
                    if (returnUrl != null && returnUrl.length() > 0) {
                        // Continuing without login strips checkLogin, so the same URL does not
                        // loop back into this prompt.
                        String url = NetUtil.removeOneUrlParam(returnUrl, "checkLogin");
                        gotoURL(context, null, url);
                    }
                }
            });
            dlg.setNegativeButton(UserApp.getResString("ba_btn_cancel"), null);
            UserApp.showDialog(dlg.create());
        } else if ("5".equals(checkValue) || "6".equals(checkValue)) {
            String url = "app://login/";
            if ("6".equals(checkValue) && returnUrl != null && returnUrl.length() > 0) {
                url = NetUtil.setUrlParamValue(url, "returnurl", returnUrl);
            }
            gotoURL(context, null, url);
        }
    }

    public static boolean executeCmdUrl(Context context, final View view, String url) {
        if (url == null || url.length() == 0)
            return false;
        boolean chkact = context instanceof Activity;
        Activity activity = chkact ? ((Activity) context) : null;
        if (url.equals("cmd://activity/finish") || url.equals("cmd://return/") || url.equals("cmd://finish/")) {
            if (chkact) activity.finish();
        } else if (url.startsWith("cmd://alert/")) {
            String msg = NetUtil.getUrlParamValue(url, "msg");
            String title = NetUtil.getUrlParamValue(url, "title");
            if (msg != null && msg.length() > 0) {
                // In alert, hint, toast, sendsms, sendmsg and settingdialog text, the token "#13"
                // is turned into a line break.
                UserApp.showMessage(context, title, msg.replaceAll("#13", "\n"));
            }
        } else if (url.startsWith("cmd://dialing/")) {
            String to = NetUtil.getUrlParamValue(url, "to");
            if (to == null) to = "";
            String uri = "tel:";
            // ACTION_DIAL opens the dialer with the number filled in and places no call. A missing
            // "to" opens it empty.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri + to)));
        } else if (url.startsWith("cmd://sendsms/")) {
            String to = NetUtil.getUrlParamValue(url, "to");
            String msg = NetUtil.getUrlParamValue(url, "msg");
            if (msg != null) msg = msg.replaceAll("#13", "\n");
            if (to == null) to = "";
            String uri = "smsto:";
            // The smsto: Uri carries the recipients and the sms_body extra carries the prefilled
            // text.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri + to));
            intent.putExtra("sms_body", msg);
            context.startActivity(intent);
        } else if (url.startsWith("cmd://sendmsg/")) {
            String title = NetUtil.getUrlParamValue(url, "title");
            String msg = NetUtil.getUrlParamValue(url, "msg");
            if (msg != null) msg = msg.replaceAll("#13", "\n");

            // A text/plain ACTION_SEND lets the user pick any sharing app for the subject and
            // text.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            context.startActivity(intent);
        } else if (url.startsWith("cmd://abort_if/")) {
            String expr = NetUtil.getUrlParamValue(url, "test");
            if (expr != null && CtAcExprHelper.evalExpr(CtActEnvHelper.trimExprVal(expr))) {
                // The exception, rather than a return value, ends processing in the callers above
                // gotoURL.
                throw new CtRuntimeCancelException("ABORT");
            }
        } else if (url.startsWith("cmd://hint/")) {
            String msg = NetUtil.getUrlParamValue(url, "msg");
            if (msg != null && msg.length() > 0) {
                msg = msg.replaceAll("#13", "\n");
                // hint passes the context to showToast, while toast uses the application-level
                // overload.
                UserApp.showToast((Activity) context, msg);
            }
        } else if (url.startsWith("cmd://toast/")) {
            String msg = NetUtil.getUrlParamValue(url, "msg");
            if (msg != null && msg.length() > 0) {
                msg = msg.replaceAll("#13", "\n");
                UserApp.showToast(msg);
            }
        } else if (url.startsWith("cmd://settingdialog/")) {
            final String msg1 = NetUtil.getUrlParamValue(url, "type");
            final String msg2Raw = NetUtil.getUrlParamValue(url, "msg");
            final String msg2 = msg2Raw == null ? null : msg2Raw.replaceAll("#13", "\n");
            final String msg3 = NetUtil.getUrlParamValue(url, "title");
            final String msg4 = NetUtil.getUrlParamValue(url, "target");
            // Only a non-empty message with type gps and GPS switched off shows the dialog; its
            // buttons run the target later. In every other case the target runs immediately. A
            // missing target makes gotoURL return false, which is ignored here.
            if (msg2 != null && msg2.length() > 0) {
                if ("gps".equalsIgnoreCase(msg1)) {
                    if (!isCheckGpsOpen(activity)) {
                        showSettingDialogMessage(msg1, msg3, msg2, msg4, activity);
                        return true;
                    }
                }
            }
            //执行URL 
            gotoURL(context, view, msg4);
        } else if (url.startsWith("cmd://finish/")) {
            finishAct(activity);
        } else if (url.startsWith("cmd://finish_result/")) {
            // Every query parameter becomes a String extra of the result intent. -1 is
            // Activity.RESULT_OK.
            Map<String, Object> paramMap = NetUtil.getUrlParamMap(url);
            Intent intent = new Intent();
            for (String key : paramMap.keySet()) {
                intent.putExtra(key, TypeUtil.ObjectToString(paramMap.get(key)));
            }
            activity.setResult(-1, intent);
            finishAct(activity);
        } else if (url.startsWith("cmd://showview/")) {
            String id = NetUtil.getUrlParamValue(url, "id");
            String val = NetUtil.getUrlParamValue(url, "value");
            // all=1 hands the id to ShowOrHideViewById with mode 1. Otherwise one view is found by
            // its ct name. value "toggle" flips visibility, "0" hides, and any other value,
            // including none, shows. The tag lookup is used only when id is absent.
            if (id != null && id.length() > 0) {
                String toggleAll = NetUtil.getUrlParamValue(url, "all");
                if (toggleAll != null && "1".equals(toggleAll)) {
                    CtActEnvHelper.ShowOrHideViewById(activity, view, id, 1);
                } else {
                    View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, id);
                    if (ctView != null) {
                        if ("toggle".equals(val)) {
                            if (ctView.getVisibility() == View.VISIBLE) {
                                ctView.setVisibility(View.GONE);
                            } else {
                                ctView.setVisibility(View.VISIBLE);
                            }
                        } else if ("0".equals(val)) {
                            ctView.setVisibility(View.GONE);
                        } else {
                            ctView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                id = NetUtil.getUrlParamValue(url, "tag");
                if (id != null && id.length() > 0) {
                    View ctView = CtActEnvHelper.findViewByTag(view, id);
                    if (ctView != null) {
                        if ("toggle".equals(val)) {
                            if (ctView.getVisibility() == View.VISIBLE) {
                                ctView.setVisibility(View.GONE);
                            } else {
                                ctView.setVisibility(View.VISIBLE);
                            }
                        } else if ("0".equals(val)) {
                            ctView.setVisibility(View.GONE);
                        } else {
                            ctView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            //idvalue - ctName:value，逐个处理
            while (true) {
                String idvalue = NetUtil.getUrlParamValue(url, "idvalue");
                if (idvalue == null)
                    break;
                int colon = idvalue.indexOf(':');
                if (colon > 0) {
                    String ctName = idvalue.substring(0, colon);
                    String value = idvalue.substring(colon + 1);
                    View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, ctName);
                    if (ctView != null) {
                        if ("toggle".equals(val)) {
                            if (ctView.getVisibility() == View.VISIBLE) {
                                ctView.setVisibility(View.GONE);
                            } else {
                                ctView.setVisibility(View.VISIBLE);
                            }
                        } else if ("0".equals(value)) {
                            ctView.setVisibility(View.GONE);
                        } else {
                            ctView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                url = NetUtil.removeOneUrlParam(url, "idvalue");
            }
        } else if (url.startsWith("cmd://hideview/")) {
            // Same lookup order as showview, but the result is always GONE; all=1 passes mode 0.
            String id = NetUtil.getUrlParamValue(url, "id");
            if (id != null && id.length() > 0) {
                String toggleAll = NetUtil.getUrlParamValue(url, "all");
                if (toggleAll != null && "1".equals(toggleAll)) {
                    CtActEnvHelper.ShowOrHideViewById(activity, view, id, 0);
                } else {
                    View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, id);
                    if (ctView != null)
                        ctView.setVisibility(View.GONE);
                }
            } else {
                id = NetUtil.getUrlParamValue(url, "tag");
                if (id != null && id.length() > 0) {
                    View ctView = CtActEnvHelper.findViewByTag(view, id);
                    if (ctView != null)
                        ctView.setVisibility(View.GONE);
                }
            }
        } else if (url.startsWith("cmd://setview/")) {
            CtActEnvHelper.execSetViewCmd(activity, view, url, null, null, null);
        } else if (url.startsWith("cmd://focusview/")) {
            String id = NetUtil.getUrlParamValue(url, "id");
            if (id != null && id.length() > 0) {
                View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, id);
                if (ctView != null) {
                    ctView.requestFocus();
                }
            }
        } else if (url.startsWith("cmd://hidekeyboard/") || url.startsWith("cmd://hidekb/")) {
            // With an id, the keyboard is hidden for that view's window; otherwise the currently
            // focused view is used. Nothing happens without an activity.
            String id = NetUtil.getUrlParamValue(url, "id");
            if (activity != null) {
                if (id != null && id.length() > 0) {
                    View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, id);
                    if (ctView != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ctView.getWindowToken(), 0);
                    }
                } else {
                    if (activity.getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        } else if (url.startsWith("cmd://showkeyboard/") || url.startsWith("cmd://showkb/")) {
            String id = NetUtil.getUrlParamValue(url, "id");
            if (id != null && id.length() > 0) {
                View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, id);
                if (ctView != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The view must hold focus for showSoftInput to attach the keyboard to it.
                    ctView.requestFocus();
                    imm.showSoftInput(ctView, InputMethodManager.SHOW_FORCED);
                }
            }
        } else if (url.startsWith("cmd://clickview/")) {
            String id = NetUtil.getUrlParamValue(url, "id");
            if (id != null && id.length() > 0) {
                View ctView = CtActEnvHelper.findActSubviewOfCtName(activity, view, id);
                if (ctView != null) {
                    // performClick runs the view's click listeners at once, so a URL can trigger
                    // another control's action.
                    ctView.performClick();
                }
            }
        } else if (url.startsWith("cmd://setgparamvalue/") || url.startsWith("cmd://setgparam/")) {
            // Each set* command accepts a long and a short spelling that behave the same.
            // setgparam writes into the application's global parameter map.
            CtActEnvHelper.execSetMapCmd(activity, view, url, null, null, UserApp.curApp().getGParamMap(), false);
        } else if (url.startsWith("cmd://setshareprefvalue/") || url.startsWith("cmd://setsharepref/")) {
            CtActEnvHelper.execSetSharePrefCmd(activity, view, url, null, null);
        } else if (url.startsWith("cmd://setintentvalue/") || url.startsWith("cmd://setintent/")) {
            CtActEnvHelper.execSetIntentCmd(activity, view, url, null, null);
        } else if (url.startsWith("cmd://selectitem/")) {
            //cmd://selectitem/?emptyHint=&target=<--->&itemList=<-->&itemData=<-->&title=xxxx&msg=xxxx&[textfield=]&[valuefield=]
            //cmd://selectitem/?emptyHint=&target=<--->&itemList=<-->&itemData=<-->&title=xxxx&msg=xxxx&check_field=xxx&[textfield=]
            //cmd://selectitem/?emptyHint=&target=<--->&itemList=<-->&itemData=<-->&title=xxxx&msg=xxxx&needResMap=1&[textfield=]
            doExecSelectItem(context, view, url);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds a chooser dialog from a list of item maps. Items come from an inline "{...}" list, a
     * GPARAM[name] global object, or a list in the view's data map; a non-empty itemData JSON
     * whose "itemList" entry is present overrides them. With check_field the dialog is
     * multi-choice and returns the whole list. Otherwise a tap writes the choice into a target
     * view and returns the row or value through returnURLResultData.
     */
    public static void doExecSelectItem(Context context, final View view, final String url) {
        final Activity activity = (Activity) context;
        final String target = NetUtil.getUrlParamValue(url, "target");
        String title = NetUtil.getUrlParamValue(url, "title");
        String msg = NetUtil.getUrlParamValue(url, "msg");
        String itemListName = NetUtil.getUrlParamValue(url, "itemList");
        if (itemListName == null || itemListName.length() == 0)
            itemListName = NetUtil.getUrlParamValue(url, "itemlist");
        String itemDataVal = NetUtil.getUrlParamValue(url, "itemData");
        String textField = NetUtil.getUrlParamValue(url, "textfield");
        if (textField == null || textField.length() == 0)
            textField = NetUtil.getUrlParamValue(url, "name_field");
        String valueField = NetUtil.getUrlParamValue(url, "valuefield");
        final String checkField = NetUtil.getUrlParamValue(url, "check_field");
        final String cancelButton = NetUtil.getUrlParamValue(url, "cancelButton");
        final String needResMap = NetUtil.getUrlParamValue(url, "needResMap");
        final String setValueMode = NetUtil.getUrlParamValue(url, "setvalue");
        List<Map<String, Object>> itemsParam;
        //解析itemList：{值=文本,...}、GPARAM[名称]或视图数据中的列表
        Map<String, Object> dataMap = null;
        if (itemListName != null && itemListName.length() > 0) {
            // Inline list: entries split on commas, and each uses '=' or else ':' to separate
            // value from text. "{1=Red,2=Green}" gives TEXT/VALUE pairs with valueField VALUE.
            // "{Red,Green}" keeps valueField TEXT, so each value equals its text.
            if (itemListName.startsWith("{") && itemListName.endsWith("}")) {
                itemsParam = new ArrayList<Map<String, Object>>();
                String itemLst = itemListName.substring(1, itemListName.length() - 1);
                String pTemp = null;
                valueField = "TEXT";
                while (itemLst != null) {
                    // An empty remainder stops the loop, so "{}" yields no items and "{a,}" yields
                    // only "a".
                    if ("".equals(itemLst)) break;
                    int p = itemLst.indexOf(',');
                    if (p >= 0) {
                        pTemp = itemLst.substring(0, p);
                        itemLst = itemLst.substring(p + 1);
                    } else {
                        pTemp = itemLst;
                        itemLst = null;
                    }
                    String val = null;
                    p = pTemp.indexOf('=');
                    if (p < 0)
                        p = pTemp.indexOf(':');
                    if (p >= 0) {
                        val = pTemp.substring(0, p);
                        pTemp = pTemp.substring(p + 1);
                    }
                    Map<String, Object> pMap = new HashMap<String, Object>();
                    pMap.put("TEXT", pTemp);
                    if (p >= 0) {
                        pMap.put("VALUE", val);
                        // One entry with a separator is enough to switch valueField to VALUE.
                        // Entries without VALUE then fall back to their index, so "{Red,2=Green}"
                        // gives values "0" and "2".
                        valueField = "VALUE";
                    }
                    itemsParam.add(pMap);
                }
                textField = "TEXT";
            } else if (itemListName.startsWith("GPARAM[")) {
                String srcDlName = TypeUtil.extractCompStr(itemListName, "GPARAM[", "]", true);
                if (srcDlName != null && srcDlName.length() > 0) {
                    try {
                        Object srcObj = UserApp.curApp().getGParamObject(srcDlName);
                        // A failure reading or casting the global object shows a toast and cancels
                        // the dialog.
                        itemsParam = TypeUtil.CastToList_SO(srcObj);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        UserApp.showToast(context, UserApp.getResStringFmt("ba_msg_error_msg", "错误：%s", ex.getMessage()));
                        return;
                    }
                } else {
                    itemsParam = null;
                }
            } else {
                dataMap = CtActEnvHelper.getDataMapOfView(view);
                if (dataMap != null)
                    itemsParam = TypeUtil.CastToList_SO(dataMap.get(itemListName));
                else
                    itemsParam = null;
            }
        } else
            itemsParam = null;
        try {
            if (itemDataVal != null && itemDataVal.length() > 0) {
                // When present, itemData replaces any list found above.
                Map<String, Object> dataParamMap = TypeUtil.jsonStrToMap(itemDataVal);
                if (dataParamMap != null)
                    itemsParam = TypeUtil.CastToList_SO(dataParamMap.get("itemList"));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            UserApp.showToast(context, UserApp.getResStringFmt("ba_msg_error_msg", "错误：%s", ex.getMessage()));
            return;
        }
        // With no items, a toast shows emptyHint or a default text instead of an empty dialog.
        if (itemsParam == null || itemsParam.size() == 0) {
            String emptyHint = NetUtil.getUrlParamValue(url, "emptyHint");
            UserApp.showToast(context, emptyHint == null || emptyHint.length() == 0 ? UserApp.getResString("ba_appurl_no_item_found", "对不起，没有可选择的内容") : emptyHint);
            return;
        }
        if (textField == null || textField.length() == 0) {
            textField = "TEXT";
        }
        // When no valuefield is given, the first item decides: VALUE if it has that key, otherwise
        // the text field.
        if (valueField == null || valueField.length() == 0) {
            if (itemsParam.get(0).containsKey("VALUE"))
                valueField = "VALUE";
            else valueField = textField;
        }
        // The view's item_value tag holds the previous choice. After substitution it preselects
        // the first item with an equal value, or item 0 when none matches.
        String currItemVal0 = CtActEnvHelper.getTagItemValue(view, "item_value");
        String currItemValMust = CtActEnvHelper.checkSpecValue(activity, currItemVal0, null, null);
        final String currItemVal = currItemValMust == null ? "" : currItemValMust;
        final List<Map<String, Object>> itemList = itemsParam;
        // These arrays are indexed like itemList, which lets the click listener map which back to
        // its item.
        final String[] names = new String[itemList.size()];
        final String[] values = new String[itemList.size()];
        final boolean[] checks = new boolean[itemList.size()];
        Map<String, Object> pMap;
        int selIdx = -1;
        for (int i = 0; i < itemList.size(); i++) {
            pMap = itemList.get(i);
            names[i] = TypeUtil.ObjectToString(pMap.get(textField));
            // Missing texts show as "index:null" and missing values become the index, so every
            // array slot is non-null.
            if (names[i] == null) names[i] = Integer.toString(i) + ":null";
            values[i] = TypeUtil.ObjectToString(pMap.get(valueField));
            if (values[i] == null) values[i] = Integer.toString(i);
            if (checkField != null && checkField.length() > 0) {
                // An item counts as checked only when the field converts to 1. The copy under
                // field+"_new" is what the checkboxes change, so the original field keeps the
                // starting state for comparison.
                int checked = TypeUtil.ObjectToIntDef(pMap.get(checkField), 0);
                checks[i] = checked == 1;
                pMap.put(checkField + "_new", checked);
            }
            if (selIdx < 0 && currItemVal.equals(values[i])) selIdx = i;
        }
        if (selIdx < 0) selIdx = 0;
        AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(activity);
        if (title != null && title.length() > 0)
            dlg.setTitle(title);
        if (msg != null && msg.length() > 0)
            dlg.setMessage(msg);
        if (checkField != null && checkField.length() > 0) {
            DialogInterface.OnMultiChoiceClickListener cl = new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    itemList.get(which).put(checkField + "_new", isChecked ? 1 : 0);
                }
            };
            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button returns the whole list, carrying the *_new flags, as one
                    // result.
                    returnURLResultData(activity, view, url, "selectitem_itemlist_datalist", itemList);
                }
            };
            dlg.setMultiChoiceItems(names, checks, cl);
            String okBtn = NetUtil.getUrlParamValue(url, "okButton");
            dlg.setPositiveButton(okBtn == null || okBtn.length() == 0 ? UserApp.getResString("ba_btn_ok") : okBtn, ok);
            if (cancelButton != null && cancelButton.length() > 0) {
                dlg.setNegativeButton(cancelButton, null);
            }
        } else {
            DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Single-choice list items do not close the dialog on a tap, so the listener
                    // closes it before handling the choice.
                    UserApp.hideDialog(dialog);
                    String setValue = values[which];
                    String setName = names[which];
                    CtActEnvHelper.setTagItemValue(view, "item_value", setValue);

                    View targetView = null;
                    if (target != null && target.length() > 0) {
                        // The target is looked up first as an id of that name, then with the
                        // ct_field_ prefix. Without a target, the clicked view itself is filled
                        // when it is a text-type view.
                        int rid = getAndroidResourceIdOfURL("res://id/" + target);
                        if (rid <= 0)
                            rid = getAndroidResourceIdOfURL("res://id/ct_field_" + target);
                        if (rid > 0)
                            targetView = activity.findViewById(rid);
                    } else if (view instanceof TextView || view instanceof EditText || view instanceof Button) {
                        targetView = view;
                    }
                    //执行返回值替换
                    if (targetView != null) {
                        //需要设置返回值内容
                        if (setValueMode != null && setValueMode.equals("2")) {
                            //设置name值，设定tag为field value
                            CtActEnvHelper.setCtViewValue(activity, targetView, null, setName, null, null);
                            CtActEnvHelper.setTagItemValue(targetView, "item_value", setValue);
                        } else if (setValueMode != null && setValueMode.equals("1")) {
                            //设置field value值
                            CtActEnvHelper.setCtViewValue(activity, targetView, null, setValue, null, null);
                        } else {
                            //默认设置name值
                            CtActEnvHelper.setCtViewValue(activity, targetView, null, setName, null, null);
                        }
                    }
                    //返回值
                    Map<String, Object> item = itemList.get(which);
                    // needResMap=1 returns the full item map; otherwise only the chosen value
                    // string is returned.
                    if ("1".equals(needResMap)) {
                        returnURLResultData(activity, view, url, "selectitem_itemlist_datarow", item);
                    } else {
                        returnURLResultData(activity, view, url, "selectitem_itemlist_datavalue", setValue);
                    }
                }
            };
            // hideRadioBox=1 shows a plain list without radio buttons or preselection.
            boolean hideRadioBox = "1".equals(NetUtil.getUrlParamValue(url, "hideRadioBox"));
            if (hideRadioBox) {
                dlg.setItems(names, cl);
            } else {
                dlg.setSingleChoiceItems(names, selIdx, cl);
            }
            if (cancelButton != null && cancelButton.length() > 0) {
                dlg.setNegativeButton(cancelButton, null);
            }
        }
        UserApp.showDialog(dlg.create());
    }

    /**
     * Delivers a result to the context through a public onCtUrlResult(String, String, Object,
     * View) method found by reflection, including inherited ones. The URL's urlResType, or else
     * its reqId, overrides the given result type. A context without that method gets nothing and
     * no message. Afterwards, unless data is a Throwable, the view named by clickTargetView is
     * clicked so one URL can chain a follow-up action.
     */
    public static void returnURLResultData(Context context, View view, String url, String urlResType, Object data) {
        String ureq = NetUtil.getUrlParamValue(url, "urlResType");
        if (ureq == null || ureq.length() == 0)
            ureq = NetUtil.getUrlParamValue(url, "reqId");
        if (ureq != null && ureq.length() > 0)
            urlResType = ureq;
        try {
            Method onCtUrlResult = context.getClass().getMethod("onCtUrlResult", String.class, String.class, Object.class, View.class);
            if (onCtUrlResult == null) {
                return;
            }
            onCtUrlResult.invoke(context, url, urlResType, data, view);
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            e.printStackTrace();
            UserApp.showToast(UserApp.getResStringFmt("ba_appurl_url_callback_error", "返回URL结果给Activity出错：%s", e.getMessage()));
        }
        if (data instanceof Throwable)
            return;
        ureq = NetUtil.getUrlParamValue(url, "clickTargetView");
        if (ureq != null && ureq.length() > 0 && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            View clickView = CtActEnvHelper.findActSubviewOfCtName(activity, view, ureq);
            if (clickView != null) {
                clickView.performClick();
            }
        }
    }

    private static void finishAct(final Activity activity) {
        activity.finish();
    }

    /**
     * OK stores the target URL under CLICK_TARGET_URL and opens location settings only for type
     * gps; for any other type it just closes. Cancel runs the target URL right away.
     */
    private static void showSettingDialogMessage(final String type, final String title,
                                                 final String msg, String targetUrl,
                                                 final Activity activity) {
        final String targetUrl2 = targetUrl;
        AlertDialog.Builder dlg = UserApp.createAlertDlgBuilder(activity);
        if (title != null && title.length() > 0)
            dlg.setTitle(title);
        dlg.setMessage(msg);
        dlg.setPositiveButton(UserApp.getResString("ba_btn_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserApp.hideDialog(dialog);
                if ("gps".equalsIgnoreCase(type)) {
                    UserApp.curApp().setGParamValue(CLICK_TARGET_URL, targetUrl2);
                    showGpsOptions(activity);
                }
            }
        });
        dlg.setNegativeButton(UserApp.getResString("ba_btn_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserApp.hideDialog(dialog);
                gotoURL(activity, null, targetUrl2);
            }
        });
        UserApp.showDialog(dlg.create());
    }

    /**
     * Checks only the GPS provider; network-based location is not counted as on.
     */
    private static boolean isCheckGpsOpen(Activity context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        boolean open = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return open;
    }

    private static void showGpsOptions(Activity context) {
        try {
            // Request code 100 is the value returnTo watches for to resume the stored target URL.
            // A launch failure is only printed.
            context.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 100);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes onActivityResult's arguments. For request code 100 it runs the stored target URL
     * whatever resultCode is, so navigation continues whether or not GPS was enabled.
     */
    public static void returnTo(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == 100) {
            String url = UserApp.curApp().getGParamValue(CLICK_TARGET_URL);
            gotoURL(activity, null, url);
        }
    }

    public static boolean isUrl(String url) {
        if (url == null || url.length() == 0)
            return false;
        if (url.startsWith("act://"))
            return true;
        for (AppUrlParserIntf parser : urlParsers) {
            if (parser.isMyUrl(url))
                return true;
        }
        return false;
    }

    /**
     * The first call resolves and caches the id, even a 0 returned before resources were
     * available.
     */
    public static int getHistoryTagId() {
        if (histTagId == -1)
            histTagId = getAndroidResourceIdOfURL("res://id/history_tag");
        return histTagId;
    }

    public static int getHistoryLayoutId() {
        if (histLayoutId == -1)
            histLayoutId = getAndroidResourceIdOfURL("res://id/history_layout");
        return histLayoutId;
    }

    public static int getHistoryContentId() {
        if (histContentId == -1)
            histContentId = getAndroidResourceIdOfURL("res://id/history_content");
        return histContentId;
    }

    /**
     * Looks up a string resource in the default package and falls back to the application context
     * when none is given. It returns an empty string, never null, when the name is unknown.
     */
    public static String getAndroidResourceString(Context context, String resId) {
        //read the res://string/ resource of the given name
        int r = getAndroidResourceIdOfURL("res://string/" + resId);
        String val = null;
        if (r > 0) {
            if (context == null)
                context = UserApp.curApp();
            Resources res = context.getResources();
            val = res.getString(r);
        }
        return val == null ? "" : val;
    }

    /**
     * 0 means not yet checked, 1 caches a true result of isBaSignFused and -1 caches a false one.
     * It is public, so it can be preset to skip the scan.
     */
    public static int f_ba_ofused = 0;

    /**
     * Scans the app's classes for com.lorrazo.ba.ct.NetUtil. If the scan finds it, the result is
     * false; if it finds nothing or throws, the result is true. The first answer is cached in
     * f_ba_ofused, so the scan runs at most once per process unless the field is reset.
     */
    public static boolean isBaSignFused(Application app) {
        if (f_ba_ofused == 1) {
            return true;
        } else if (f_ba_ofused == -1) {
            return false;
        }
        try {
            Iterator<?> cnames = MultiDexHelper.scanClasses(app, "com.lorrazo.ba.ct.NetUtil", null).iterator();
            if (cnames.hasNext()) {
                f_ba_ofused = -1;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        f_ba_ofused = 1;
        return true;
    }

}
