package com.zalbefen.hkhd.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.ContextThemeWrapper;

import com.lorrazo.account.LoginActivity;
import com.lorrazo.account.RegisterActivity;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.ct.MultiDexHelper;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.common.welcome.WelcomeActivityHelper;
import com.lorrazo.hkhd_account.HKHDLoginActivity;
import com.lorrazo.hkhd_account.HKHDRegisterActivity;
import com.zalbefen.hkhd.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HKHDApp extends UserApp {

    public static final String CACHE_SAVE_FOLDER = ".cache/";
    public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final boolean  clear_after_save = false;
    public static CtDataLoader.OnCtDataEvent afterAutoLoginEvt = null;
    public static List<String> img_list = new ArrayList<>();
    public static List<Map> formatList = new ArrayList<>();
    public static int isTray = 0;

    public static String attachSessionId;
    @Override
    public void onCreate() {
        WelcomeActivityHelper.maxWelcomeAniCounter = 8;
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 28) {
            // 反射提示对话框
            closeAndroidPDialog();
        }
    }
    /**
     * 通过反射关闭 Android P 上的隐藏 API 警告对话框
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public String getUserPushId() {
        return UserApp.curApp().getDeviceId_2() + UserApp.curApp().getBaUserId();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
    @Override
    public void initApp() {
        super.initApp();
        userLoginCvId = 13943;
        UserApp.checkNewVersionCvId = 14104;
        RegisterActivity.registerActClass = HKHDRegisterActivity.class;
        LoginActivity.loginActClass = HKHDLoginActivity.class;
        UserApp.DEF_CVLOGIN_HEADER = "ct/ctlogin.nx?isWM=1&isPost=1";
        setGParamValue("APP_SETTINGS.MAIN_ACT_URL", "act://com.zalbefen.hkhd.main.MainActivity/?checkLogin=6");
        setGParamValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL", "act://.main.MainActivity/?checkLogin=6");
        setGParamValue("APP_SETTINGS.MY_MESSAGES.CVID","10105");
        WelcomeActivityHelper.autoLoginEnabled = true;
    }

    @Override
    protected void findAppLibLoaders() {
        super.findAppLibLoaders();
        try {
            for (Class<?> c : MultiDexHelper.scanClasses(this, "com.zalbefen.ba.lib_loader.", AppLibLoader.class))
                appLibLoaders.add((AppLibLoader) c.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void initServerAddr() {
        serverAddrList = "http://203.0.113.10:80/hkhd/";
        serverSwitchList = "http://203.0.113.10:80/hkhd/\n";
        super.initServerAddr();
    }
    @Override
    public void afterUserLogin(boolean success) {
        super.afterUserLogin(success);
        UserApp.curApp().setSharePrefParamValue("REFRESH_TIME_MILLIS", System.currentTimeMillis()+"");
        if(success && afterAutoLoginEvt != null)
            afterAutoLoginEvt.onDataLoaded(null);
    }
    @Override
    protected void initGlobalParams() {
        super.initGlobalParams();
        globalParams.clear();
        SharedPreferences cityPref = getSharedPreferences("CITY_INFO", MODE_PRIVATE);
        globalParams.put("CUR_CITYNAME", cityPref.getString("cur_city", "北京"));
        globalParams.put("CUR_CITYCODE", cityPref.getString("cur_code", "1101"));
        globalParams.put("CUR_SHORTNAME", cityPref.getString("cur_shortname", "京"));
        globalParams.put("CUR_PROVICENAME", cityPref.getString("cur_provicename", "北京"));
        globalParams.put("CUR_PROVICECODE", cityPref.getString("cur_provicecode", "Beijing"));
        globalParams.put("CUR_CITYGEOINFO", cityPref.getString("cur_cityGeoInfo","116397308,39916820,12"));
        globalParams.put("CUR_LOCATIONCITY",getSharePrefParamValue("CUR_LOCATIONCITY", ""));
        globalParams.put("LAST_MAPVIEWINFO", "");
        globalParams.put("DEMO_MODE", getSharePrefParamValue("DEMO_MODE","0"));
        globalParams.put("APP_VER", getAppSysVer());
    }
    @Override
    public ProgressDialog createProgressBarDialogEx(Context context, String showText) {
        if(context==null || !(context instanceof Activity))
            throw new CtRuntimeException("创建进度条的context必须是一个Activity");
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        ProgressDialog progressDialog = new ProgressDialog(contextWrapper);
        progressDialog.setMessage("正在加载...");
        if(showText!=null && showText.contains("[FOR:AUTO_UPDATE_DOWNLOAD]"))
            progressDialog.setProgressNumberFormat("%1d/%2d kB");
        return progressDialog;
    }
    @Override
    public void initDefUserProps() {
        super.initDefUserProps();
        userProps.put("USERID", 10001);
    }
    @Override
    public void onPushMessageReceived(int msgType, String msgContent, Map<String, Object> msgExtInfo) {
        super.onPushMessageReceived(msgType, msgContent, msgExtInfo);
    }

    @Override
    public String callCustCmd(Context fromCtx, String cmd, String paramStr, String cmdBuf) {
        if ("AUTO_UPDATE_APK_INSTALL".equals(cmd)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //授予目录临时共享权限
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(fromCtx,fromCtx.getPackageName() + ".fileProvider",new File(paramStr));
                intent.setDataAndType(uri,"application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(new File(paramStr)), "application/vnd.android.package-archive");
            }
            fromCtx.startActivity(intent);
            return "[CANCELED]";
        }
        return super.callCustCmd(fromCtx, cmd, paramStr, cmdBuf);
    }

    public static String getPathInSD() {
        return UserApp.curApp().getResources().getString(R.string.SAVE_PATH_IN_SDCARD);
    }

}
