/*
 * Logs in automatically with stored credentials as a data loader, trying the original main server
 * first and then backup servers until one responds. callAutoLogin cancels any running attempt,
 * reflectively creates a new ctAutoLoginHelperClass instance and keeps it in curAutoLoginHelper.
 * init reads the saved user name, encrypted password, token and cache id, and the load then runs
 * doGetCtNetJsonData, which builds each signed request with getDataUrl. parseLoginResult stores
 * the returned user info, and doCtResultProcess fires the app's after-login hook and releases the
 * static reference.
 */
package com.lorrazo.ba.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.EncryptUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtAutoLoginHelper extends CvDataLoader {
    /**
     * Instantiated reflectively in callAutoLogin, so a replacement must be a CtAutoLoginHelper
     * subclass with an accessible no-argument constructor; otherwise the failure, including a bad
     * cast, surfaces as a CtRuntimeException.
     */
    public static Class<?> ctAutoLoginHelperClass = CtAutoLoginHelper.class;
    /**
     * Non-null while an attempt started by callAutoLogin is running.
     */
    public static CtAutoLoginHelper curAutoLoginHelper = null;

    public static boolean isAutoLoginInProgress() {
        return (curAutoLoginHelper != null);
    }

    public static void stopAutoLogin() {
        // Only cancels loading; callAutoLogin overwrites the reference and doCtResultProcess
        // clears it.
        if (curAutoLoginHelper != null)
            curAutoLoginHelper.cancelDataLoading();
    }

    public static void callAutoLogin(CtDataLoader.OnCtDataEvent loginDataEvt) {
        stopAutoLogin();
        try {
            curAutoLoginHelper = (CtAutoLoginHelper) ctAutoLoginHelperClass.newInstance();
        } catch (Exception loadUsrCompEx) {
            throw new CtRuntimeException(loadUsrCompEx);
        }
        curAutoLoginHelper.callAutoLoginEx(loginDataEvt);
    }

    public String userName;
    protected String password;
    protected String token;
    protected int lastCacheUpId = 0;

    protected String curAppVer;
    protected String curChannelName;
    protected Throwable lastError = null;
    protected String serverScheme = "http://";


    @Override
    public void init(Context ctx) {
        // A null context falls back to the app object, and the loader is bound to the user-login
        // cv id.
        super.init(ctx != null ? ctx : UserApp.curApp(), UserApp.userLoginCvId);
        userName = UserApp.curApp().getUserName();
        password = EncryptUtil.getEncPassBody(UserApp.curApp().getUserPropValue("PASSWORD"));

        token = null;
        // The stored token is read only when there is no password body or the decrypted password
        // is empty, so a saved password takes precedence.
        if (password==null || EncryptUtil.getUserPassword(password).length()==0) {
            token = UserApp.curApp().getUserPropValue("LOGIN_TOKEN");
        }
        curAppVer = UserApp.getAppSysVer();
        lastCacheUpId = TypeUtil.ObjectToInt(UserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));
        // Item 1 here matches the itemId=1 written into the URL by getDataUrl.
        itemId = 1;
        cacheExpireTm = 0;
        showProgress = false;
        needVerifyCode = true;
        try {
            // A missing meta-data bundle throws NullPointerException, which is caught, so
            // curChannelName stays null.
            ApplicationInfo appInfo = theCtx.getPackageManager()
                    .getApplicationInfo(theCtx.getPackageName(), PackageManager.GET_META_DATA);
            curChannelName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            UserApp.LogD("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            UserApp.LogD("Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }


    public void callAutoLoginEx(OnCtDataEvent loginDataEvt) {
        init(null);
        doCallAutoLogin(loginDataEvt);
    }


    public void doCallAutoLogin(OnCtDataEvent loginDataEvt) {
        setCtDataEvt(loginDataEvt);
        UserApp.curApp().getUserProps().put("LOGGEDIN", "2");
        loadData(itemId);
    }

    public String getDataUrl(String newServerAddr) {
        String rememberMe = UserApp.curApp().getGParamValue("APPCONFIG.REMEMBER_ME_ON_LOGIN");
        // An unset or empty config value turns remember-me on.
        if (rememberMe == null || "".equals(rememberMe)) rememberMe = "1";
        String url = serverScheme + newServerAddr + "/" + UserApp.DEF_CVLOGIN_HEADER + "&cvId="
                + Integer.toString(cvId) + "&itemId=1&rememberMe=" + rememberMe + "&addparam=P_CURVER:"
                + curAppVer + "&username=" + NetUtil.urlEncode((userName))
                + "&password=" + NetUtil.urlEncode(password) + "&encrypt=2"
                + "&isAutoLogin=1&addparam=P_LASTUPID:" + Integer.toString(lastCacheUpId)
                + "&addparam=P_APPTYPE:" + UserApp.getMainAppType()
                + "&addparam=P_DEVID:" + UserApp.curApp().getDeviceId_2()
                + "&addparam=P_DEVINFO:" + NetUtil.urlEncode(UserApp.curApp().getDeviceInfo())
                + "&addparam=P_MARKET:" + UserApp.curApp().getAppMarket()
                + "&addparam=P_APPID:" + UserApp.getAppPkgName();
        // The token is appended only when it is non-empty and not the literal string "null".
        if (token!=null && token.length()>0 && !"null".equals(token))
            url += "&token=" + NetUtil.urlEncode(token);
        // The timestamp makes every URL differ, and verifyCode is computed from the URL as built
        // up to this point, so any parameter added later would not feed into it.
        url = url + "&tk=" + Long.toString(System.currentTimeMillis());
        String verifyCode = NetUtil.getEncryptKey(url);
        url += "&verifyCode=" + verifyCode;
        return UserApp.curApp().genLoginUrl(url);
    }

    @Override
    public JSONObject doGetCtNetJsonData() {
        JSONObject root = null;
        // i = -1 is the original main server and i >= 0 indexes the backup list; with the cap of
        // 10, at most twelve addresses are tried.
        int i = -1;
        while (i <= 10) {
            try {
                String newServerAddr = getLoginSv(i);
                if (newServerAddr == null)
                    break;
                if (newServerAddr.startsWith("http://")) {
                    newServerAddr = newServerAddr.substring(7);
                }
                serverScheme = "http://";
                if (newServerAddr.startsWith("https://")) {
                    newServerAddr = newServerAddr.substring(8);
                    serverScheme = "https://";
                }
                if (newServerAddr.endsWith("/")) {
                    newServerAddr = newServerAddr.substring(0, newServerAddr.length() - 1);
                }
                // Only backup attempts check for app exit, and a backup equal to the original
                // server is skipped without sending a request.
                if (i >= 0) {
                    if (UserApp.isAppExited())
                        break;
                    if (newServerAddr.equals(UserApp.getOriginalServerAddr())) {
                        i = i + 1;
                        continue;
                    }
                    UserApp.LogD("原服务连接出错，尝试备用服务" + newServerAddr);
                }
                String url = getDataUrl(newServerAddr);
                queryingUrl = url;
                root = NetUtil.getUrlJsonDataTryEx("ctsys_cv", getCvCacheType(cvId), url, postParams, UserApp.curApp(),0,4);
                if (root != null) {
                    // the server may point to a new address
                    if (root.has("CT_NEW_SERVER_URL")) {
                        // When the server names a new address, it is saved and the same request is
                        // sent once more, this time without the retry variant.
                        newServerAddr = root.getString("CT_NEW_SERVER_URL");
                        UserApp.setServerAddr(newServerAddr);
                        root = NetUtil.getUrlJsonDataEx("ctsys_cv", getCvCacheType(cvId), url, postParams, UserApp.curApp(),0,4);
                        UserApp.LogD("已切换到新服务地址" + newServerAddr);
                    } else if (i >= 0 && !newServerAddr.equals(UserApp.getOriginalServerAddr())) {
                        UserApp.setServerAddr(newServerAddr);
                        UserApp.LogD("原服务连接出错，已切换到备用服务" + newServerAddr);
                    }
                }
                // Any attempt that does not throw ends the loop and is returned, even when root is
                // null.
                return root;
            } catch (Throwable ex) {
                // Only the first failure is kept, so the final error explains why the earliest
                // server failed; the next server is tried only while the device reports a network
                // connection.
                if (lastError == null) {
                    lastError = ex;
                }
                if (NetUtil.isConnect(theCtx))
                	i = i + 1;
                else break;
            }
        }
        // lastError is null here only when getLoginSv(-1) returned no address, since every other
        // exit from the loop passes through the catch at least once.
        if (lastError == null) {
            throw new RuntimeException(UserApp.getResString("ba_login_unknown_error", "自动登录出错：未知错误"));
        } else {
            if (UserApp.curApp().isLoggedIn()) {
                String sMsg = lastError.getMessage();
                // for failed to auto-login, clear userinfo
                if (sMsg!=null && (sMsg.contains("登录失败") || sMsg.toLowerCase().contains("login failed"))) {
                    // Reached only for a logged-in user whose failure message matches either
                    // checked wording; the cleared state is saved at once.
                    UserApp.curApp().setIsLoggedIn(false);
                    UserApp.curApp().saveUserInfo();
                }
            }
            if (lastError instanceof  RuntimeException) 
            	throw ((RuntimeException)lastError);
            else throw (new RuntimeException(lastError));
        }
    }

    public String getLoginSv(int i) {
        String acctUrl;
        // With two newline-separated entries A and B, i=0 gives A, i=1 gives B and i=2 gives null.
        // An empty entry also returns null, which ends the retry loop, so backups after a blank
        // line are never tried.
        if (i == -1) {
            acctUrl = UserApp.getOriginalMainServerAddr();
        } else {
            String[] svlist = UserApp.serverAddrList.split("\n");
            if(i < svlist.length)
                acctUrl = svlist[i];
            else acctUrl = null;
        }
        if (acctUrl != null && acctUrl.length()==0) return null;
        return acctUrl;
    }

    @Override
    public void parseJsonData(JSONObject jObj) throws JSONException {
        super.parseJsonData(jObj);
        parseLoginResult(jObj);
    }

    protected void parseLoginResult(JSONObject jObj) {
        // A missing USERINFO map or an empty USERNAME aborts parsing with a CtRuntimeException.
        Map<String, Object> userMap = TypeUtil.CastToMap_SO(dataMap.get("USERINFO"));
        if (userMap == null)
            throw new CtRuntimeException(UserApp.getResString("ba_login_get_user_info_failed", "获取用户信息失败"));
        userName = (String) userMap.get("USERNAME");
        if (userName == null || userName.length() == 0)
            throw new CtRuntimeException(UserApp.getResString("ba_login_get_user_info_failed", "获取用户信息失败"));
        Map<String, Object> userProperty = UserApp.curApp().getUserProps();
        // User info is merged and saved only when SAVEPWD is "1" and the account is not guest or
        // wae; the cache update below runs in every case.
        if ("1".equals(userProperty.get("SAVEPWD")) && !"guest".equals(userName) && !"wae".equals(userName)) {
            userProperty.putAll(userMap);
            UserApp.curApp().setIsLoggedIn(true);
            UserApp.curApp().saveUserInfo();
        }
        CtLoginHelper.checkCacheUpdate(TypeUtil.CastToList_SO(dataMap.get("CACHEUPREC")));
    }

    @Override
    public void doCtResultProcess(Object procData) {
        super.doCtResultProcess(procData);
        // The after-login hook runs only for a result that is neither an error nor cancelled; with
        // dontUseAsyncTask it is posted to the app handler instead of being called directly.
        if (!(procData instanceof Throwable) && !queryCanceled) {
            if (dontUseAsyncTask) {
                final CtAutoLoginHelper self = this;
                UserApp.curApp().getAppHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        UserApp.curApp().afterUserLogin(true);
                    }
                });
            } else UserApp.curApp().afterUserLogin(true);
        }
        // Cleared for errors and cancellations too, but only while this helper is still the
        // current one, so a newer attempt keeps its reference.
        if (curAutoLoginHelper == this) curAutoLoginHelper = null;
    }

}
