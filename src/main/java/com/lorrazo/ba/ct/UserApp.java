/*
 * Android Application subclass that serves as the process-wide hub of the app. It keeps a static
 * singleton (f_curapp) and works out which server to use, including an optional server alias that
 * selects a branch server. It keeps user properties, cookies and global parameters in maps backed
 * by SharedPreferences, and fronts a lazily created CacheUtil. It passes lifecycle, network, URL,
 * push and error events to the AppLibLoader plugins it finds at startup. onCreate fills the
 * singleton, finds the loaders and calls initApp. The first onActResume calls onAppStart.
 * doAppExit marks the app as exited, so the next onAppStart runs initApp again.
 */
package com.lorrazo.ba.ct;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.lib_loader.AppLibLoader;
import com.lorrazo.ba.login.CtAutoLoginHelper;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.EncryptUtil;
import com.lorrazo.ba.util.VoiceUtil;
import com.lorrazo.ba.util.helpers.CtLocHelper;

import dalvik.system.DexFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserApp extends Application {
	/**
	 * Newline-separated list of server addresses. initServerAddr takes its first entry as the
	 * default server address before any saved preference overrides it.
	 */
	public static String serverAddrList = "";
	public static String serverSwitchList = "";

	public static int timeoutConnection = 20000;
	public static int timeoutSocket = 90000;

	public static String networkType = "cmnet";

	/**
	 * Built once, when the class loads, from the external storage root. getAppTempFilePath adds
	 * the package name to it as a further folder.
	 */
	public static String cacheFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bafiles";

	/**
	 * Set in onCreate, either from the app_pub_mode string resource or from
	 * AppUrlManager.isBaSignFused. isDebugVersion returns true when this is false or when
	 * temp_debug_mode is on.
	 */
	protected static boolean app_pub_mode = false;
    public static boolean temp_debug_mode = false;
	protected static String appName;
	protected static String appType;

	public static int userLoginCvId = 710081;
    public static int checkNewVersionCvId = 710091;
    public static int loginParamEncrypt = 0;
	public static String DEF_CVLOGIN_HEADER = "ct/ctlogin.nx?isWM=1";
	public static String DEF_CVLOGOUT_HEADER = "logout.nx?dataType=json";
	public static String DEF_CVURL_HEADER = "ct/utf8cv.nx?isWM=1";
	public static String DEF_CVTURL_HEADER = "ct/cvt.nx?isWM=1";
	public static String DEF_WEBURL_HEADER = "ct/cv.nx";
	/**
	 * The singleton. onCreate and initApp set it, and curApp(Context) may set it lazily. Every
	 * static helper that calls curApp() throws while it is still null.
	 */
	protected static UserApp f_curapp;

	public static final String PARAM_NAME_MODIFY_SESSION_DATA = "ModifySession_Data";

	/**
	 * Address of the main server, with no alias. setServerAddrEx and initServerAddr replace it
	 * only when no alias is active or when it is still empty, so a branch address never overwrites
	 * an existing main address.
	 */
	private static String mainServerAddrUrl = "";
	private static String serverAddrUrl = "";
	/**
	 * An empty alias selects the main server. A non-empty alias is added as a suffix to preference
	 * keys ("serverAddr" + alias), to the USERID property key, to cookie keys and to the app_type
	 * and app_name resource names.
	 */
	private static String appServerAlias = "";
	/**
	 * APP_PARAM preferences, opened lazily by getSharePrefParamValue and setSharePrefParamValue.
	 * initApp and doAppExit set it back to null, so the next access opens the preferences again.
	 */
	private SharedPreferences shardPrefs;
	public String clientInfo = null;
	protected boolean appExited = false;
	protected boolean appStarted = false;
	/**
	 * Cookie values keyed by name plus server alias. initApp reloads them from the USER_COOKIES
	 * preferences, and setUserCookieEx writes the whole map back after each change.
	 */
	protected Map<String, Object> userCookies = new HashMap<String, Object>();
	/**
	 * User properties. initDefUserProps sets their keys and defaults, loadUserInfo may overwrite
	 * them from USER_INFO, and saveUserInfo writes every key back.
	 */
	protected Map<String, Object> userProps = new HashMap<String, Object>();
	protected Map<String, Object> globalParams = new HashMap<String, Object>();
	private CacheUtil cacheUtil = null;
	public AutoUpdateUtil curUpdater = null;
	private Handler mainActHandler = null;
	protected Handler theAppHandler = null;
	/**
	 * Thread id recorded in onCreate, which runs on the main thread. showToastEx compares against
	 * it to decide whether it must post to the main-thread handler.
	 */
	protected int mainThreadId;

	public static final String TABLE_CT_COMMON_CACHE = "ct_common_cache";

	/**
	 * Plugins kept in scan order. Order matters: beforeNetReq and callCustCmd return the first
	 * non-null result, onAppShareInfo stops at the first true, and onAppURLCall passes the URL
	 * through each loader in turn.
	 */
	protected List<AppLibLoader> appLibLoaders = new ArrayList<AppLibLoader>();
	/**
	 * Extra names that isBaCookie treats as server cookies. onCreate adds "ROUTEID".
	 */
	public List<String> extraBaCookieNames = new ArrayList<String>();

	public static final long CAHCE_EXPIRE_TIME_IMMEDIA = 0;
	public static final long CAHCE_EXPIRE_TIME_MINUTE = 60000; // 1分钟
	public static final long CAHCE_EXPIRE_TIME_SHORT = 300000; // 5分钟
	public static final long CAHCE_EXPIRE_TIME_HALFHOUR = 1800000; // 30分钟
	public static final long CAHCE_EXPIRE_TIME_HOUR = 3600000; // 1小时
	public static final long CAHCE_EXPIRE_TIME_TWOHOURS = 7200000; // 2小时
	public static final long CAHCE_EXPIRE_TIME_HALFDAY = 43200000; // 12小时
	public static final long CAHCE_EXPIRE_TIME_DAY = 86400000; // 24小时
	public static final long CAHCE_EXPIRE_TIME_WEEK = 604800000; // 一周
	public static final long CAHCE_EXPIRE_TIME_MONTH = 2592000000L; // 一个月
	public static final long CAHCE_EXPIRE_TIME_YEAR = 31536000000L; // 一年
	public static final long CAHCE_EXPIRE_TIME_DECADE = 315360000000L; // 十年
	/**
	 * Parallel to cacheExpNames: entry i of one belongs with entry i of the other. For example,
	 * getCacheExpireTm("hour") matches index 4 and returns 3600000.
	 */
	public static final long[] cacheExpTms = { 0, 60000, 300000,1800000,3600000,7200000,
            43200000,86400000,604800000,2592000000L,31536000000L, 315360000000L };
	public static final String[] cacheExpNames = { "IMMEDIA", "MINUTE", "SHORT","HALFHOUR",
            "HOUR","TWOHOURS","HALFDAY", "DAY", "WEEK", "MONTH","YEAR", "DECADE" };

	/**
	 * Fills f_curapp from the given context only while it is null, and never replaces an existing
	 * instance. With a null context and no instance it throws instead of returning null.
	 */
	private static UserApp curApp(Context ctx) {
		if (null != ctx && null == f_curapp)
			f_curapp = (UserApp) ctx.getApplicationContext();
		if (null == f_curapp)
			throw new RuntimeException("cur app context未初始化");
		return f_curapp;
	}

	public static UserApp curApp() {
		return curApp(null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// f_curapp must be set before LogD runs. LogD gets its tag from getAppType, which can fall
		// back to getAppPkgName, and that calls curApp().
		f_curapp = this;
		LogD("app create");
		mainThreadId = android.os.Process.myTid();
		extraBaCookieNames.add("ROUTEID");
		// A non-empty resource value wins and goes through Boolean.parseBoolean, so anything other
		// than "true" (in any case) gives false. Only when the resource is missing or empty can a
		// fused signature turn publish mode on.
		String v = AppUrlManager.getAndroidResourceString(this, "app_pub_mode");
		if (null != v && v.length() > 0)
			app_pub_mode = Boolean.parseBoolean(v);
		else
		 	if (AppUrlManager.isBaSignFused(this))
				app_pub_mode = true;
		// Built without a Looper argument, so the Handler binds to the main thread's looper,
		// because onCreate runs there. showToastEx posts to it from other threads, and each
		// message it handles goes to every loader.
		theAppHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				doHandleMessage(msg);
			}
		};
		// 如果是fuse模式，则默认为不使用网络记录
		if (AppUrlManager.isBaSignFused(this))
			NetUtil.netReqLogEnabled = false;
		// The loaders must be found before initApp, or their onAppInit callbacks would never run
		// on the first start.
		findAppLibLoaders();
		initApp();
	}

	public Handler getAppHandler() {
		return theAppHandler;
	}

	public int getMainThreadId() {
		return mainThreadId;
	}

	protected void doHandleMessage(Message msg) {
		for (AppLibLoader loader : appLibLoaders)
			loader.doHandleMessage(msg);
	}

	/**
	 * Reads every class name in the package's code file through DexFile and creates each one that
	 * has the loader package prefix. Any exception, including a failed cast to AppLibLoader, ends
	 * the scan.
	 */
	protected void findAppLibLoaders_old() {
		try {
			String pkgName = getPackageCodePath();
			DexFile df = new DexFile(pkgName);
			for (Enumeration<String> iter = df.entries(); iter
					.hasMoreElements();) {
				String className = iter.nextElement();
				if (!className.startsWith("com.lorrazo.ba.lib_loader."))
					continue;
				LogD("ba_lib_loader: " + className);
				Class<?> c = getClassLoader().loadClass(className);
				AppLibLoader loader = (AppLibLoader) c.newInstance();
				appLibLoaders.add(loader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only classes under com.lorrazo.ba.lib_loader. that are AppLibLoader types are instantiated,
	 * in the order the scan returns them; any failure stops the scan and keeps the loaders already
	 * added.
	 */
	protected void findAppLibLoaders() {
		try {
			List<Class<?>> clsLoaders = MultiDexHelper.scanClasses(this, "com.lorrazo.ba.lib_loader.", AppLibLoader.class);
			for (Class<?> c : clsLoaders) {
				LogD("ba_lib_loader: " + c.getName());
				// newInstance needs each loader class to have a public no-argument constructor.
				AppLibLoader loader = (AppLibLoader) c.newInstance();
				appLibLoaders.add(loader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		LogD("mem low");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		LogD("app term");
		// Goes through the same exit path as an explicit doAppExit, so the loaders get onAppExit
		// here as well.
		doAppExit();
		super.onTerminate();
	}

    /**
     * Idle time in milliseconds (1500000 = 25 minutes). After a pause longer than this,
     * onActResume starts an auto-login. isReallyLoggedIn uses twice this value (3000000 ms = 50
     * minutes) as the age limit for a login.
     */
    public static long autoReloginIdleTime = 1500000L;
	public void onAppStart() {
		LogD("app on start...");
		appStarted = true;
		// Runs initApp again only after doAppExit, so the first start after onCreate does not
		// initialise twice.
		if (appExited)
			initApp();
		appExited = false;
        // Setting the login time to zero makes isReallyLoggedIn return false until
        // setIsLoggedIn(true) or afterUserLogin stamps a new time.
        lastAppPauseTime = 0; lastRealLoginTime = 0;
		for (AppLibLoader loader : appLibLoaders)
			loader.onAppStart();
	}

	public void initApp() {
		LogD("app init...");
		f_curapp = this;
		NetUtil.resetNetLogs();
		checkNetworkType();
		BaJni.appContext = this;
		// Drops the cached preferences handle first, so the initServerAddr lookups that follow
		// open APP_PARAM again.
		shardPrefs = null;
		initServerAddr();
		// The defaults must be written before loadUserInfo, because loadUserInfo reads only the
		// keys already present in userProps.
		initDefUserProps();
		loadUserInfo();
		SharedPreferences pref = getSharedPreferences("USER_COOKIES",
				Context.MODE_PRIVATE);
		Map<String, ?> map = pref.getAll();
		// The map is cleared before it is filled, so keys that are no longer in USER_COOKIES do
		// not survive a second initApp.
		userCookies.clear();
		userCookies.putAll(map);
		initGlobalParams();
		// The three URL parsers are registered on every initApp, so a start after an exit
		// registers them again.
		AppUrlManager.registerParser(new CtUrlDataLoader.CtNetOperationUrlParser());
		AppUrlManager.registerParser(new CvDataLoader.CvDataOperationUrlParser());
		AppUrlManager.registerParser(new CvtDataLoader.CvtDataOperationUrlParser());
		for (AppLibLoader loader : appLibLoaders)
			loader.onAppInit();
	}

	/**
	 * Example: with serverAddrList "a\nb", the default is "a". If the alias is "br" and
	 * "serverAddrbr" is empty but "serverAddr" holds "c", the result is "c". With the alias set
	 * and mainServerAddrUrl already filled, the main address stays as it was. An empty list gives
	 * an empty default, because splitting "" yields [""].
	 */
	protected void initServerAddr() {
		// alias 为""或null时为主要的serverAddr地址
		// 否则，则优先使用branch地址，如果为空，则使用主要的serverAddr地址
		appServerAlias = curApp().getSharePrefParamValue("appServerAlias", "");
		// A literal "null" string stored in preferences counts as no alias.
		if (null == appServerAlias || "null".equalsIgnoreCase(appServerAlias))
			appServerAlias = "";
		String[] servers = serverAddrList.split("\n");
		if (servers.length > 0)
			serverAddrUrl = servers[0];
		String s = curApp().getSharePrefParamValue("serverAddr" + appServerAlias, "");
		if ((s == null || s.length() == 0) && appServerAlias.length() > 0)
			s = curApp().getSharePrefParamValue("serverAddr", "");
		if (s != null && s.length() > 0)
			serverAddrUrl = s;
		if (appServerAlias.length() == 0 || mainServerAddrUrl == null
				|| mainServerAddrUrl.length() == 0)
			mainServerAddrUrl = serverAddrUrl;
	}

	/**
	 * Fixes the set of property keys that loadUserInfo reads and saveUserInfo writes. Only USERID,
	 * ORGID and DEPTID start as Integers; every other default is a String.
	 */
	public void initDefUserProps() {
		userProps.clear();
		userProps.put("USERID", 0);
		userProps.put("USERNAME", "guest");
		userProps.put("REALNAME", getResString("ba_userapp_guest_realname", "游客"));
		userProps.put("PHONENUM", "");
		userProps.put("PASSWORD", "");
		userProps.put("SAVEPWD", "0");
		userProps.put("LOGGEDIN", "0");
		userProps.put("ROLENAMES", "");
		userProps.put("ORGID", 1);
		userProps.put("DEPTID", 1);
		userProps.put("ORGNAME", "");
		userProps.put("DEPTNAME", "");
		userProps.put("USEREMAIL", "");
		userProps.put("DEPTFULLNAME", "");
		userProps.put("MXCOOKIE", "");
		userProps.put("LOGIN_TOKEN", "");
	}

	/**
	 * Keeps the defaults when no user name is stored, or when the stored SAVEPWD is not "1".
	 * Otherwise it copies the stored value of every default key, so after a load all values,
	 * USERID included, are Strings.
	 */
	public void loadUserInfo() {
		SharedPreferences pref = getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		String userName = pref.getString("USERNAME", null);
		if (null == userName || userName.length() == 0)
			return;
		Map<String, Object> prop = new HashMap<String, Object>();
		String s;
		for (String v : userProps.keySet()) {
			s = pref.getString(v, "");
			prop.put(v, s);
		}
		if (!"1".equals(prop.get("SAVEPWD")))
			return;
		userProps.putAll(prop);
	}

	/**
	 * Each value becomes a String through TypeUtil.ObjectToString, and a null result is stored as
	 * "". commit writes the preferences before returning.
	 */
	public void saveUserInfo() {
		SharedPreferences pref = getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		String v;
		for (String prop : userProps.keySet()) {
			v = TypeUtil.ObjectToString(userProps.get(prop));
			if (v == null)
				v = "";
			ed.putString(prop, v);
		}
		ed.commit();
	}

	/**
	 * Only adds or overwrites keys and never removes any. A cookie cleared to null is stored as
	 * "", which getUserCookieEx reports as null.
	 */
	public void saveUserCookies() {
		SharedPreferences pref = getSharedPreferences("USER_COOKIES",
				Context.MODE_PRIVATE);
		Editor ed = pref.edit();
		String v;
		for (String prop : userCookies.keySet()) {
			v = TypeUtil.ObjectToString(userCookies.get(prop));
			if (v == null)
				v = "";
			ed.putString(prop, v);
		}
		ed.commit();
	}

	/**
	 * Counts as logged in only when LOGGEDIN is "1" or "2" and the user name is not "guest", "wae"
	 * or empty.
	 */
	public boolean isLoggedIn() {
		if (!"1".equals(userProps.get("LOGGEDIN"))
				&& !"2".equals(userProps.get("LOGGEDIN")))
			return false;
		String userName = getUserName();
		if ("guest".equals(userName) || "wae".equals(userName)
				|| "".equals(userName))
			return false;
		return true;
	}

    public void setIsLoggedIn(boolean newVal) {
        if (newVal) {
            userProps.put("LOGGEDIN", "1");
            lastRealLoginTime = System.currentTimeMillis();
        }
        else {
            userProps.put("LOGGEDIN", "0");
            lastRealLoginTime = 0;
        }
    }

    protected long lastAppPauseTime = 0;
    protected long lastRealLoginTime = 0;
    /**
     * Stricter than isLoggedIn: LOGGEDIN must be exactly "1" ("2" fails), and the last real login
     * must be less than 2 × autoReloginIdleTime ago. Example: a login 40 minutes ago gives 2400000
     * < 3000000, so the result is true.
     */
    public boolean isReallyLoggedIn() {
        if (!isLoggedIn()) return false;
        if (!"1".equals(userProps.get("LOGGEDIN")))
            return false;
        if (lastRealLoginTime == 0)
            return false;
        return System.currentTimeMillis()-lastRealLoginTime < (autoReloginIdleTime<<1);
    }
	public String getUserName() {
		return getUserPropValue("USERNAME");
	}

	public String getUserRealName() {
		return getUserPropValue("REALNAME");
	}
	public String getUserPhoneNum() {
		String val = getUserPropValue("PHONENUM");
		if (val == null) val="";
		return val;
	}

	public int getBaUserId() {
		return TypeUtil.ObjectToInt(getUserPropValue("USERID"));
	}

	public String getUserUniIdStr() {
		return "BA_USERID|" + getServerUrl() + "|"
				+ Integer.toString(getBaUserId());
	}

	/**
	 * USERID is looked up per alias. With alias "br" the key is "USERIDbr", and when that is empty
	 * the method falls back to "USERID". The lookup key keeps the caller's casing, even though the
	 * name check ignores case.
	 */
	public String getUserPropValue(String name) {
		if ("USERID".equalsIgnoreCase(name)) {
			if (appServerAlias == null)
				appServerAlias = "";
			String s = TypeUtil.ObjectToString(userProps.get(name
					+ appServerAlias));
			if ((s == null || s.length() == 0) && appServerAlias.length() > 0)
				s = TypeUtil.ObjectToString(userProps.get(name));
			return s;
		}
		return TypeUtil.ObjectToString(userProps.get(name));
	}

	public Map<String, Object> getUserProps() {
		return userProps;
	}

	/**
	 * City values come from CITY_INFO preferences with built-in defaults. CUR_LOCATIONCITY and
	 * DEMO_MODE come from APP_PARAM. LAST_MAPVIEWINFO starts as "", which getLastMapViewInfo
	 * reports as null.
	 */
	protected void initGlobalParams() {
		globalParams.clear();
		SharedPreferences pref = getSharedPreferences("CITY_INFO", MODE_PRIVATE);
		globalParams.put("CUR_CITYNAME", pref.getString("cur_city", "珠海"));// 当前城市
		globalParams.put("CUR_CITYCODE", pref.getString("cur_code", "0756"));// 当前城市区号
		globalParams.put("CUR_SHORTNAME", pref.getString("cur_shortname", "粤"));// 当前城市简称
		globalParams.put("CUR_PROVICENAME", pref.getString("cur_provicename", "广东"));// 当前省份名称
		globalParams.put("CUR_PROVICECODE", pref.getString("cur_provicecode", "gd"));// 当前省份代码
		globalParams.put("CUR_CITYGEOINFO", pref.getString("cur_cityGeoInfo", "113422912,22256626,10"));// 当前城市地理信息
		globalParams.put("CUR_LOCATIONCITY", getSharePrefParamValue("CUR_LOCATIONCITY", ""));
		globalParams.put("LAST_MAPVIEWINFO", "");//如果置空，那么为""需要重置为null
        globalParams.put("DEMO_MODE", getSharePrefParamValue("DEMO_MODE","0"));
		globalParams.put("APP_VER", getAppSysVer());// 当前app版本
	}

	public String getCurProviceName() {
		return getGParamValue("CUR_PROVICENAME");
	}

	public void setCurProviceName(String value) {
		setGParamValue("CUR_PROVICENAME", value);
	}

	public String getCurShortName() {
		return getGParamValue("CUR_SHORTNAME");
	}

	public void setCurShortName(String value) {
		setGParamValue("CUR_SHORTNAME", value);
	}

	public String getCurCityName() {
		return getGParamValue("CUR_CITYNAME");
	}

	public void setCurCityName(String value) {
		setGParamValue("CUR_CITYNAME", value);
	}

	public String getCurCityCode() {
		return getGParamValue("CUR_CITYCODE");
	}

	public void setCurCityCode(String value) {
		setGParamValue("CUR_CITYCODE", value);
	}

	public String getCurCityProperty(String propName) {
		return getGParamValue(propName);
	}

	public void setCurCityProperty(String propName, String value) {
		setGParamValue(propName, value);
	}

	public String getCurCityGeoInfo() {
		return getGParamValue("CUR_CITYGEOINFO");
	}

	public void setCurCityGeoInfo(String value) {
		setGParamValue("CUR_CITYGEOINFO", value);
	}

	public String getCurLocationCity() {
		return getGParamValue("CUR_LOCATIONCITY");
	}

	/**
	 * Null becomes "". The value is written to the global map and to APP_PARAM only when it
	 * differs, and the APP_PARAM copy is what initGlobalParams reads back on the next init.
	 */
	public void setCurLocationCity(String value) {
		if (value == null)
			value = "";
		if (!value.equals(getCurLocationCity())) {
			setGParamValue("CUR_LOCATIONCITY", value);
			setSharePrefParamValue("CUR_LOCATIONCITY", value);
		}
	}

	public String getLastMapViewInfo() {
        String val =  getGParamValue("LAST_MAPVIEWINFO");
        if (val!=null&&val.length()==0) val=null;
		return val;
	}

	public void setLastMapViewInfo(String value) {
		setGParamValue("LAST_MAPVIEWINFO", value);
	}

	public String getGParamValue(String name) {
		return TypeUtil.ObjectToString(globalParams.get(name));
	}
	/**
	 * The default applies only when the key is missing or maps to null. A stored empty string
	 * comes back as "".
	 */
	public String getGParamValueDef(String name,String defVal) {
		Object val = globalParams.get(name);
		return val==null ? defVal : TypeUtil.ObjectToString(val);
	}

	public Object getGParamObject(String name) {
		return globalParams.get(name);
	}

    public void removeGParam(String name) { globalParams.remove(name); }
	public void setGParamValue(String name, Object value) {
		globalParams.put(name, value);
	}

	public Map<String, Object> getGParamMap() {
		return globalParams;
	}

	/**
	 * Any Throwable from the check leaves networkType as "" instead of the "cmnet" default.
	 */
	public void checkNetworkType() {
		try {
			networkType = NetUtil.checkNetworkType(this);
		} catch (Throwable e) {
			networkType = "";
		}
	}
	public static boolean isAppStarted() {
		// Before onCreate has set the singleton, the app counts as not started and, in isAppExited
		// below, as exited.
		if (null == f_curapp)
			return false;
		return f_curapp.appStarted;
	}

	public static boolean isAppExited() {
		if (null == f_curapp)
			return true;
		return f_curapp.appExited;
	}

	/**
	 * Sets appExited first, so onAppStart knows it must run initApp again. It then notifies the
	 * loaders and releases resources. The cache is closed and set to null, so a later getCacheUtil
	 * opens a new one.
	 */
	public void doAppExit() {
		LogD("app exit..");
		appExited = true;
		for (AppLibLoader loader : appLibLoaders)
			loader.onAppExit();
		NetUtil.releaseNetObjs();
		if (null != cacheUtil) {
			try {
				cacheUtil.close();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			cacheUtil = null;
		}
		shardPrefs = null;
	}

	/**
	 * The log tag comes from getAppType, so the tag follows the app type of the active alias.
	 */
	protected static void LogE(String msg) {
		Log.e(UserApp.getAppType(), msg);
	}

	public static void LogD(String msg) {
		Log.d(UserApp.getAppType(), msg);
	}

	public static String getOriginalServerAddr() {
		return serverAddrUrl;
	}

	public static String getOriginalMainServerAddr() {
		return mainServerAddrUrl;
	}

	public static String getMainServerUrl() {
		return curApp().getMainServerUrlEx();
	}
	public static void setServerAddr(String addr){
		curApp().setServerAddrEx(addr);
	}

	/**
	 * 设置服务器地址，并保存到prefrence中
	 * @param serverAddrUrl
	 */
	public void setServerAddrEx(String serverAddrUrl) {
	    UserApp.serverAddrUrl = serverAddrUrl;
	    // Saved under "serverAddr" + alias, so each alias keeps its own address. The main address
	    // follows only when no alias is active or when it is still empty.
	    curApp().setSharePrefParamValue("serverAddr" + appServerAlias, UserApp.serverAddrUrl);
	    if (appServerAlias.length() == 0 || mainServerAddrUrl == null
            || mainServerAddrUrl.length() == 0)
         mainServerAddrUrl = UserApp.serverAddrUrl;
		
	}

	public static String getServerUrl() {
		return curApp().getServerUrlEx();
	}
	public static String getBaComBusinessServerUrl(){
		// Built on getServerUrl, so it targets the current, possibly aliased, server and not the
		// main one.
		return getServerUrl()+"ct/utf8cv.nx?cvId=710001&dataType=json";
	}
	public static String getBaServerUrl() {
		return curApp().getBaServerUrlEx();
	}
	public static String getBaServerUrl_ne() {
		return curApp().getBaServerUrlEx_ne();
	}
	public String getServerUrlEx() {
		String url = serverAddrUrl;
		if (!((url.startsWith("http://")
				|| (url.startsWith("https://") || url.contains("://")))))
			url = "http://" + url;
		if (!url.endsWith("/"))
			url += "/";
		return url;
	}
	
	

	public String getBaServerUrlEx() {
		return getServerUrl();
	}
	public String getBaServerUrlEx_ne() {
		String s = getBaServerUrlEx();
		return s.substring(0, s.length() - 1);
	}
	/**
	 * Falls back to the current server address when no main address is known, then normalises it
	 * the same way getServerUrlEx does.
	 */
	public String getMainServerUrlEx() {
		String url = mainServerAddrUrl;
		if (url == null || url.length() == 0)
			url = serverAddrUrl;
		if (!((url.startsWith("http://")
				|| (url.startsWith("https://") || url.contains("://")))))
			url = "http://" + url;
		if (!url.endsWith("/"))
			url += "/";
		return url;
	}

	public static String getBaServerCvUrl() {
		return getBaServerUrl() + DEF_CVURL_HEADER;
	}
	public static String getBaServerWebCvUrl() {
		return getBaServerUrl() + DEF_WEBURL_HEADER;
	}
	public static String getBaServerCvtUrl() {
		return getBaServerUrl() + DEF_CVTURL_HEADER;
	}
	public static String getBaServerUrlDomain() {
		return getDomainOfUrl(getBaServerUrl());
	}

	public static String getDomainOfUrl(String url) {
		if (null == url)
			return null;
		int i = url.indexOf("://");
		if (i >= 0)
			url = url.substring(i + 3);
		i = url.indexOf("/");
		if (i > 0)
			url = url.substring(0, i);
		i = url.indexOf(":");
		if (i > 0)
			url = url.substring(0, i);
		return url;
	}

	/**
	 * Only "CV" and "CVT" are recognised; any other mode returns null.
	 */
	public static String getSystemUrl(String mode) {
		if (mode.equals("CV"))
			return getBaServerCvUrl();
		else if (mode.equals("CVT"))
			return getBaServerCvtUrl();
		return null;
	}

	public static String getResString(String name) {
		return getResString(name, null);
	}

	public static String getResString(String name, String defVal) {
		return curApp().getResStringEx(name, defVal);
	}

	public static String getResString(int resId) {
		return curApp().getResources().getString(resId);
	}

	/**
	 * The resolved string is used as a String.format pattern, so it must hold specifiers that
	 * match params, as the built-in "ba_msg_error_msg" default does with its %s.
	 */
	public static String getResStringFmt(String name, String defVal,
			Object... params) {
		String s = getResString(name, defVal);
		return String.format(s, params);
	}

	/**
	 * getIdentifier returns 0 when the package has no string with that name, and the method then
	 * falls back. A built-in default is used only when the caller passed no default. Example: a
	 * missing "ba_btn_ok" gives the built-in OK text, while a missing "foo" gives "foo".
	 */
	public String getResStringEx(String name, String defVal) {
		if (name == null)
			return null;
		int ii = getResources().getIdentifier(name, "string", getPackageName());
		if (ii > 0) {
			String s = getResources().getString(ii);
			if (null != s)
				return s;
		}
		if (defVal == null) {
			if ("ba_btn_ok".equals(name))
				defVal = "确定";
			else if ("ba_btn_cancel".equals(name))
				defVal = "取消";
			else if ("ba_btn_yes".equals(name))
				defVal = "是";
			else if ("ba_btn_no".equals(name))
				defVal = "否";
			else if ("ba_btn_retry".equals(name))
				defVal = "重试";
			else if ("ba_btn_login".equals(name))
				defVal = "登录";
			else if ("ba_msg_loading".equals(name))
				defVal = "正在加载...";
			else if ("ba_btn_delete".equals(name))
				defVal = "删除";
			else if ("ba_msg_tip".equals(name))
				defVal = "提示";
			else if ("ba_msg_warning".equals(name))
				defVal = "警告";
			else if ("ba_msg_error".equals(name))
				defVal = "错误";
			else if ("ba_msg_aborted".equals(name))
				defVal = "操作被中止";
			else if ("ba_msg_error_msg".equals(name))
				defVal = "错误: %s";// show error msg;
			else
				defVal = name;
		}
		return defVal;
	}

	public static void alert(String msg) {
		showToast(msg);
	}

	public static void showToast(String msg) {
		showToastEx(null, msg, false);
	}

	public static void showToastLong(String msg) {
		showToastEx(null, msg, true);
	}

	public static void logAndShowToast(Context ctx, String msg) {
		LogD(msg);
		showToastEx(ctx, msg, false);
	}

	public static void showToast(Context ctx, String msg) {
		showToastEx(ctx, msg, false);
	}

	public static void showToastLong(Context ctx, String msg) {
		showToastEx(ctx, msg, true);
	}

	/**
	 * A finishing Activity is replaced with the application context, so the toast still appears.
	 * On the main thread the toast shows at once; other threads post it to the main-thread handler
	 * created in onCreate.
	 */
	public static void showToastEx(Context ctx, String msg, boolean isLong) {
		if (null != ctx && (ctx instanceof Activity)
				&& ((Activity) ctx).isFinishing())
			ctx = null;
		if (null == ctx)
			ctx = curApp(null);
		if (null == ctx)
			return;
		if (android.os.Process.myTid() == curApp().mainThreadId)
			Toast.makeText(ctx, msg,
					isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		else {
			final Context toastContext = ctx;
			curApp().getAppHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(toastContext, msg,
							isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	public static void showMessage(Context ctx, String title, String msg) {
		showMessageEx(ctx, title, msg, false);
	}

	/**
	 * ctx must be an Activity, because createAlertDlgBuilderEx throws CtRuntimeException
	 * otherwise. The OK button dismisses the dialog and, when finishActivity is set, also finishes
	 * that Activity.
	 */
	public static void showMessageEx(final Context ctx, String title,
			String msg, final boolean finishActivity) {
		Builder builder = createAlertDlgBuilder(ctx);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getResString("ba_btn_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideDialog(dialog);
						if (finishActivity && (ctx instanceof Activity))
							((Activity) ctx).finish();
					}
				});
		Dialog dialog = builder.create();
		showDialog(dialog);
	}

	public String getUrlData(String url) {
		return getUrlData(url, null);
	}

	public String getUrlData(String url, Map<String, Object> postData) {
		return NetUtil.getUrlData(url, postData, this);
	}

	public JSONObject getUrlJsonData(String url, Map<String, Object> postData,
			long cacheKeepTime) {
		return NetUtil.getUrlJsonData(url, postData, this, cacheKeepTime);
	}

	/**
	 * Any params without a leading "&" get one. Example: cvtId 5 with "a=1" gives "<cvt
	 * url>&cvtid=5&a=1". The request passes 60000 as its cache keep time.
	 */
	public JSONObject getCvtList(int cvtId, String params) {
		if (null == params)
			params = "";
		else if (params.length() > 0 && !params.startsWith("&"))
			params = "&" + params;
		String systemUrl = getSystemUrl("CVT");
		String url = systemUrl + "&cvtid=" + Integer.toString(cvtId) + params;
		return NetUtil.getUrlJsonData(url, null, this, 60000);
	}

	public JSONObject getCvData(int cvId, String params) {
		if (null == params)
			params = "";
		else if (params.length() > 0 && !params.startsWith("&"))
			params = "&" + params;
		String systemUrl = getSystemUrl("CV");
		String url = systemUrl + "&cvId=" + Integer.toString(cvId) + params;
		return NetUtil.getUrlJsonData(url, null, this, 60000);
	}

	/**
	 *
	 * @method getCacheUtil
	 * @return CacheUtil
	 */
	public CacheUtil getCacheUtil() {
		if (cacheUtil == null) {
			synchronized (this) {
				if (cacheUtil == null)
					cacheUtil = new CacheUtil(this);
			}
		}
		return cacheUtil;
	}

	public Object executeCacheUrl(String url, Map<String, Object> extraParams) {
		return getCacheUtil().executeCacheUrl(url, extraParams);
	}

	public Object executeCacheUrl(String url) {
		return getCacheUtil().executeCacheUrl(url);
	}

	public void execCacheDbSql(String sql) {
		getCacheUtil().getDbHelper().execSql(sql);
	}

	public boolean isCacheTableInited(String tableName) {
		return getCacheUtil().isTableInited(tableName);
	}

	public void putToCache(String tableName, String tag, String key,
			Object value, long expireTm) {
		getCacheUtil().putToCache(tableName, tag, key, value, expireTm);
	}

	public Object getFromCache(String tableName, String key) {
		return getCacheUtil().getFromCache(tableName, key);
	}

	public void removeFromCache(String tableName, String tag, String key) {
		getCacheUtil().removeFromCache(tableName, tag, key);
	}

	public boolean isCacheExists(String tableName, String key) {
		return getCacheUtil().isCacheExists(tableName, key);
	}

	public Object getCommonCache(String key) {

		return getFromCache(TABLE_CT_COMMON_CACHE, key);
	}

	public void putCommonCache(String key, Object value) {
		// The common cache uses a null tag and an expire value of 0 for every entry.
		putToCache(TABLE_CT_COMMON_CACHE, null, key, value, 0);
	}

	public void disableCache(long validTimeInMs) {
		getCacheUtil().disableCache(validTimeInMs);
	}

	public void enableCache() {
		getCacheUtil().enableCache();
	}

	public boolean isCacheDisabled() {
		return getCacheUtil().isCacheDisabled();
	}

	/**
	 * URLs without "?" or "&" are returned after special-value resolution only. If a cacheKey
	 * parameter is present, its value becomes the key, and under alias "br" a cacheKey of "list"
	 * gives "SV_br_list". Otherwise the hash and verifyCode parameters are set to null through
	 * NetUtil.setUrlParamValue before the URL is used as the key.
	 */
	public static String getWebUrlCacheKey(String url) {
		String key = NetUtil.checkCtUrlSpecVal(url, curApp());
		if (key.contains("?") || key.contains("&")) {
			String val = NetUtil.getUrlParamValue(key, "cacheKey");
			if (null == val || val.length() == 0) {
				key = NetUtil.setUrlParamValue(key, "hash", null);
				key = NetUtil.setUrlParamValue(key, "verifyCode", null);
			} else {
				if (null != appServerAlias && appServerAlias.length() > 0)
					val = "SV_" + appServerAlias + "_" + val;
				key = val;
			}
		}
		return key;
	}

	/**
	 * Names that contain "${" are first resolved through CtActEnvHelper. The counter is a decimal
	 * string in APP_PARAM under the prefix. Example: "news" stored as "3" becomes "4", and a
	 * missing counter starts from "0".
	 */
	public void incDataUpdateCount(String dataName) {
		if (dataName.contains("${"))
			dataName = CtActEnvHelper.checkSpecValueEx(curApp(), dataName, null,
					null, true);
		String pname = "APP_SETTINGS.DATA_UPDATE_COUNTER." + dataName;
		String v = getSharePrefParamValue(pname, "0");
		int cnt = TypeUtil.ObjectToInt(v);
		cnt++;
		v = Integer.toString(cnt);
		setSharePrefParamValue(pname, v);
	}

	public int getDataUpdateCount(String dataName) {
		if (dataName.contains("${"))
			dataName = CtActEnvHelper.checkSpecValueEx(curApp(), dataName, null,
					null, true);
		String pname = "APP_SETTINGS.DATA_UPDATE_COUNTER." + dataName;
		String v = getSharePrefParamValue(pname, "0");
		return TypeUtil.ObjectToInt(v);
	}

	/**
	 * A null message also counts as a cancellation.
	 */
	public static boolean isTaskCancelMessage(Object msg) {
		return msg == null || msg instanceof CtRuntimeCancelException
				|| msg instanceof InterruptedException;
	}

	public String getSharePrefParamValue(String name, String defVal) {
		if (shardPrefs == null)
			shardPrefs = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		return shardPrefs.getString(name, defVal);
	}

	public void setSharePrefParamValue(String name, String value) {
		if (shardPrefs == null)
			shardPrefs = getSharedPreferences("APP_PARAM", Context.MODE_PRIVATE);
		// commit writes the preference before returning, so a read right after sees the new value.
		shardPrefs.edit().putString(name, value).commit();
	}

	/**
	 * ctx is cast to Activity, so it must be one. The request code is always 0, and the current
	 * Activity is finished after the new one has been started.
	 */
	public static void startActivityForResult(Context ctx, Class<?> cls,
			boolean finishCur, Bundle extras) {
		Intent intent = new Intent(ctx, cls);
		if (extras != null)
			intent.putExtras(extras);
		Activity act = (Activity) ctx;
		act.startActivityForResult(intent, 0);
		if (finishCur)
			act.finish();
	}

	public static void startActivity(Context ctx, Class<?> cls,
			boolean finishCur, Bundle extras) {
		Intent intent = new Intent(ctx, cls);
		if (extras != null)
			intent.putExtras(extras);
		ctx.startActivity(intent);
		if (finishCur)
			((Activity) ctx).finish();
	}

	/**
	 * Names are matched without regard to case. Anything else goes to TypeUtil.ObjectToLong, so a
	 * plain millisecond value such as "120000" also works.
	 */
	public static long getCacheExpireTm(String name) {
		for (int i = 0; i < cacheExpNames.length; i++) {
			if (cacheExpNames[i].equalsIgnoreCase(name))
				return cacheExpTms[i];
		}
		return TypeUtil.ObjectToLong(name);
	}

	/**
	 * Returns the saved DEVICEID when there is one. Otherwise it derives an id from the telephony
	 * device id and the secure ANDROID_ID through EncryptUtil, or falls back to 32 random
	 * characters. The result is saved, so later calls return the same value.
	 */
	public String getDeviceId_2() {
		String devId = getSharePrefParamValue("DEVICEID", null);
		if (devId != null && devId.length() > 0)
			return devId;
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			try {
				devId = "andrntba_" + tmDevice + "_aid_"
						+ Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID) + "_huzgd";
			} catch (Exception ex) {
				// If building the combined string throws, only the telephony id is used as the
				// input.
				devId = tmDevice;
			}
			if (devId != null && devId.length() > 0) {
				String s1 = EncryptUtil.encryptWithKey(devId,
						"DEVICE_ID_ENCRYPT_KEY");
				s1 = EncryptUtil.getMd5(EncryptUtil.hexStringToByte(s1));
				String s2 = "weg_xjg_" + s1.substring(3, 30) + "_kng_zhong_tu";
				// substring(5, 29) keeps 24 characters of the final digest.
				devId = EncryptUtil.getMd5(s2.getBytes()).substring(5,
						29);
				LogD("NbaDevId:" + devId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (devId == null || devId.length() == 0) {
			LogD("NbaDevId:random");
			devId = EncryptUtil.getRandomString(32);
		}
		setSharePrefParamValue("DEVICEID", devId);
		return devId;
	}

	public String getDeviceInfo() {
		try {
			// Example format: "<model>,<sdk>,<release>". Any Throwable gives "Unknown".
			return new StringBuilder(String.valueOf(Build.MODEL)).append(",")
					.append(Build.VERSION.SDK).append(",")
					.append(Build.VERSION.RELEASE).toString();
		} catch (Throwable ex) {
			return "Unknown";
		}
	}

	public static String theAppMarketName = "netted_dev";

	public String getAppMarket() {
		return theAppMarketName;
	}

	public String getUserPushId() {
		String pushId = null;
		if (isLoggedIn()) {
			// Only logged-in users get an id: the MD5 of device id, main app type, user name, user
			// id and server URL joined by "|". Otherwise the method returns null.
			pushId = EncryptUtil.getMd5(new StringBuilder(getDeviceId_2())
					.append("|").append(getMainAppType()).append("|")
					.append(getUserName()).append("|").append(getBaUserId())
					.append("|").append(getServerUrl()).toString().getBytes());
		}
		return pushId;
	}

	/**
	 * 自动检测当前城市是否与输入城市信息相同
	 *
	 * @param ctx
	 * @param city
	 * @return 如果是当前城市，则设置当前城市为自动检测城市，并返回空对象；否则返回匹配的城市信息，找不到时返回null
	 */
	public Map<String, String> checkIsCurCityChanged(Context ctx, String city) {
		Map<String, String> cityData = new HashMap<String, String>();
		if(city == null)
			return null;
		String curCity = curApp().getCurCityName();
		if(curCity == null ) {
			curCity = "";
		}
		if(!curCity.equals(city)){
			if(new StringBuilder(curCity).append("市").toString().equals(city)){
				curApp().setSharePrefParamValue("AUTOCHECK_LOCATION_CITY",curCity);
				return cityData;
			}
			CvtDataLoader loader = new CvtDataLoader();
			loader.init(ctx,610061);
			loader.extraParams = "addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}";
            // 24 × 60 × 60 × 1000 = 86400000 ms, the same as CAHCE_EXPIRE_TIME_DAY.
            loader.cacheExpireTm = 24 * 60 * 60 * 1000;
			if(loader.tryLoadFromCache()){
				for(Map<String, String> item:loader.getCurrentDataListSS()){
					if(city.equals(item.get("CITY_CODE"))){
						cityData = item;
						return cityData;
					}else if(city.equals(item.get("NAME"))){
						cityData = item;
						return cityData;
					} else if (city.equals(new StringBuilder(String.valueOf(item.get("NAME"))).append("市").toString())) {
                        cityData = item;
                        return cityData;
                    }
				}
			}
			return null;
		}else{
			curApp().setSharePrefParamValue("AUTOCHECK_LOCATION_CITY",curCity);
		}
		return cityData;
	}
	
	/**切换城市信息
	 * @param cityData
	 */
	public boolean switchToCity(Map<String,String> cityData){
		// An empty map changes nothing and returns false. Otherwise each field updates the global
		// map and is committed to CITY_INFO one at a time, and the geo info is written back
		// through its getter after being set.
		if(!cityData.isEmpty()){
			SharedPreferences shardPrefs = getSharedPreferences("CITY_INFO",MODE_PRIVATE);
			String cityName= cityData.get("NAME");
			curApp().setCurCityName(cityName);
			shardPrefs.edit().putString("cur_city", cityName).commit();
			
			String cityCode = cityData.get("CITY_CODE");
			curApp().setCurCityCode(cityCode);
			shardPrefs.edit().putString("cur_code", cityCode).commit();
			
			curApp().setCurCityGeoInfo(cityData.get("GEOINFO"));
			shardPrefs.edit().putString("cur_cityGeoInfo", curApp().getCurCityGeoInfo()).commit();
			
			String shortName = cityData.get("SHORTNAME");
			curApp().setCurShortName(shortName);
			shardPrefs.edit().putString("cur_shortname", shortName).commit();
			
			String provName = cityData.get("PROVICENAME");
			curApp().setCurProviceName(provName);
			shardPrefs.edit().putString("cur_provicename", provName).commit();
			
			curApp().setSharePrefParamValue("AUTOCHECK_LOCATION_CITY",cityName);
			return true;
		}
		return false;
	}

	public static boolean isDebugVersion() {
		return !app_pub_mode || temp_debug_mode;
	}

	public static String getAppPkgName() {
		return curApp().getPackageName();
	}

	/**
	 * The app_compare_version resource takes precedence over the package versionName. The result
	 * is null when the resource is empty and the package lookup fails.
	 */
	public static String getAppSysVer() {
		String ver = AppUrlManager.getAndroidResourceString(null,
				"app_compare_version");
		if (ver == null || ver.length() == 0) {
			PackageManager manager = curApp().getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getAppPkgName(), 0);
				ver = info.versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ver;
	}

	/**
	 * The result is cached in the static appType, which switchToServerAddr clears. The lookup
	 * order is "app_type" + alias, then "app_type", then "ANDROID_" + package name. That last step
	 * calls curApp(), so with no singleton and no cached value it throws.
	 */
	public static String getAppType() {
		if (null == appType && null != f_curapp) {
			if (appServerAlias == null)
				appServerAlias = "";
			appType = AppUrlManager.getAndroidResourceString(null, "app_type"
					+ appServerAlias);
			if ((appType == null || appType.length() == 0)
					&& appServerAlias.length() > 0)
				appType = AppUrlManager.getAndroidResourceString(null,
						"app_type");
		}
		if (appType == null || appType.length() == 0)
			appType = "ANDROID_" + getAppPkgName();
		if (null == appType)
			return "ANDROID_NettedBaApp";
		return appType;
	}

	/**
	 * Not cached. With an alias it prefers the alias-specific resource; with no alias, or an empty
	 * resource, it uses getAppType.
	 */
	public static String getMainAppType() {
		if (appServerAlias == null)
			appServerAlias = "";
		if (appServerAlias.length() == 0)
			return getAppType();
		String str = AppUrlManager.getAndroidResourceString(null, "app_type"
				+ appServerAlias);
		if (str == null || str.length() == 0)
			return getAppType();
		return str;
	}

	/**
	 * Cached like appType with the same alias lookup order, but it falls back to the package name
	 * without storing that name.
	 */
	public static String getAppName() {
		if (null == appName && null != f_curapp) {
			if (appServerAlias == null)
				appServerAlias = "";
			appName = AppUrlManager.getAndroidResourceString(null, "app_name"
					+ appServerAlias);
			if ((appName == null || appName.length() == 0)
					&& appServerAlias.length() > 0)
				appName = AppUrlManager.getAndroidResourceString(null,
						"app_name");
		}
		if (null == appName)
			return getAppPkgName();
		return appName;
	}

	/**
	 * Reads a manifest meta-data string. A missing metaData bundle shows up as a caught
	 * NullPointerException and gives "". A missing key gives null, because Bundle.getString
	 * returns null.
	 */
	public static String getChannelName() {
		String channelName = "";
		try {
			Context ctx = curApp();
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			channelName = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			LogD("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			LogD("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return channelName;
	}

	public String getUserCookie(String name) {
		return getUserCookieEx(name, appServerAlias);
	}

	/**
	 * Example: with alias "br", name "sessionId" looks up "sessionIdbr" first and falls back to
	 * "sessionId" only when that is null, not when it is empty. Stored "" and "null" both come
	 * back as null.
	 */
	public String getUserCookieEx(String name, String serverAlias) {
		if (name == null || name.length() == 0)
			return null;
		if (serverAlias == null)
			serverAlias = "";
		String s = TypeUtil.ObjectToString(userCookies.get(name + serverAlias));
		if (s == null && serverAlias != null && serverAlias.length() > 0)
			s = TypeUtil.ObjectToString(userCookies.get(name));
		if (s == null)
			return null;
		if (s.length() == 0)
			return null;
		if ("null".equals(s))
			return null;
		return s;
	}

	public String getUserMainSvrCookie(String name) {
		return getUserCookieEx(name, null);
	}

	public void setUserCookie(String name, String value) {
		setUserCookieEx(name, value, appServerAlias);
	}

	public void setUserMainSvrCookie(String name, String value) {
		setUserCookieEx(name, value, null);
	}

	/**
	 * Unchanged values are skipped, so neither a preference write nor a resync happens. The checks
	 * use the alias-suffixed key. loginMXCookie is tested before isBaCookie, so for that key only
	 * the APPCONFIG.SYNC_WEBVIEW_MX_COOKIE flag decides the resync, even though isBaCookie would
	 * accept the name.
	 */
	public void setUserCookieEx(String name, String value, String serverAlias) {
		if (name == null || name.length() == 0)
			return;
		if (serverAlias == null)
			serverAlias = "";
		String key = name + serverAlias;
		String s = TypeUtil.ObjectToString(userCookies.get(key));
		if (s == null && value == null)
			return;
		if (s != null && s.equals(value))
			return;
		userCookies.put(key, value);
		saveUserCookies();
		if ("sessionId".equals(key))
			resyncWebViewCookie();
		else if ("loginMXCookie".equals(key)) {
			if ("1".equals(getGParamValue(
					"APPCONFIG.SYNC_WEBVIEW_MX_COOKIE")))
				resyncWebViewCookie();
		} else if (isBaCookie(key))
			resyncWebViewCookie();
	}

	/**
	 * Compares without regard to case against the fixed names and then against extraBaCookieNames.
	 */
	public boolean isBaCookie(String ck) {
		if (ck == null)
			return false;
		if (ck.equalsIgnoreCase("sessionId"))
			return true;
		if (ck.equalsIgnoreCase("JSESSIONID"))
			return true;
		if (ck.equalsIgnoreCase("MX"))
			return true;
		if (ck.equalsIgnoreCase("loginMXCookie"))
			return true;
		if (ck.equalsIgnoreCase("ET"))
			return true;
		for (String ck2 : extraBaCookieNames) {
			if (ck.equalsIgnoreCase(ck2))
				return true;
		}
		return false;
	}

	/**
	 * 切换到另外的服务器地址，回到主服务器的时候必须传值""。如果不指定新地址，则使用现有或默认地址
	 * @param newServerAlias
	 * @param newServer
	 */
	public void switchToServerAddr(String newServerAlias, String newServer) {
		appServerAlias = newServerAlias;
		// Cleared so getAppType resolves again for the new alias. The alias is saved, so
		// initServerAddr on a later start chooses the same server.
		appType = null;
		if (appServerAlias == null)
			appServerAlias = "";
		setSharePrefParamValue("appServerAlias", appServerAlias);

		// With no new address, initServerAddr rebuilds serverAddrUrl from the saved preference for
		// the new alias, or from the list default.
		if (newServer != null && newServer.length() != 0)
			this.setServerAddrEx(newServer);
		else
			initServerAddr();
	}

	public static String getAppServerAlias() {
		return appServerAlias;
	}

	public static Builder createAlertDlgBuilder(Context ctx) {
		return curApp().createAlertDlgBuilderEx(ctx);
	}

	/**
	 * Only an Activity context is accepted. Anything else, null included, throws
	 * CtRuntimeException.
	 */
	public Builder createAlertDlgBuilderEx(Context ctx) {
		if (ctx == null || !(ctx instanceof Activity))
			throw new CtRuntimeException("创建对话框的context必须是一个Activity");
		return new AlertDialog.Builder(ctx);
	}

	public static ProgressDialog createProgressDialog(Context ctx) {
		return curApp().createProgressDialogEx(ctx);
	}

	public ProgressDialog createProgressBarDialogEx(Context ctx, String msg) {
		return curApp().createProgressDialogEx(ctx);
	}

	public ProgressDialog createProgressDialogEx(Context ctx) {
		if (ctx == null || !(ctx instanceof Activity))
			throw new CtRuntimeException("创建进度条的context必须是一个Activity");
		ProgressDialog dlg = new ProgressDialog(ctx);
		dlg.setMessage(getResString("ba_msg_loading")); // 正在加载...
		return dlg;
	}

	public static ProgressDialog showProgressDialog(Context ctx, String title,
			String message, boolean canCancel) {
		// The same Activity rule applies through createProgressDialogEx. A null title leaves the
		// default untouched, and showDialog skips showing it when the Activity is finishing.
		ProgressDialog dlg = curApp().createProgressDialogEx(ctx);
		dlg.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
		if (title != null)
			dlg.setTitle(title);
		dlg.setMessage(message);
		dlg.setCancelable(canCancel);
		showDialog(dlg);
		return dlg;
	}

	public static boolean callAppURL(Context ctx, View view, String url) {
		return AppUrlManager.gotoURL(ctx, view, url);
	}

	public static boolean callAppURL(Context ctx, String url) {
		return callAppURL(ctx, null, url);
	}

	public static boolean callAppURL(String url) {
		return callAppURL(curApp(), null, url);
	}

	public static boolean gotoURL(Context ctx, View view, String url) {
		return callAppURL(ctx, view, url);
	}

	public static boolean gotoURL(Context ctx, String url) {
		return callAppURL(ctx, null, url);
	}

	/**
	 * Each loader may rewrite the URL for the next one. A null from any loader stops the chain and
	 * returns null.
	 */
	public String onAppURLCall(Context ctx, View view, String url) {
		for (AppLibLoader loader : appLibLoaders) {
			url = loader.onAppURLCall(ctx, view, url);
			if (null == url)
				return null;
		}
		return url;
	}

	public boolean onAppShareInfo(Context ctx, String sharePoint, String param,
			Object shareData) {
		for (AppLibLoader loader : appLibLoaders) {
			if (loader.onAppShareInfo(ctx, sharePoint, param, shareData))
				return true;
		}
		return false;
	}

	public void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
		for (AppLibLoader loader : appLibLoaders)
			loader.onActivityResult(act, requestCode, resultCode, data);
	}

	public boolean isVoiceRecognizeEnabled() {
		return VoiceUtil.voiceUtilCls != null;
	}

	public boolean isVoiceReadEnabled() {
		return VoiceUtil.voiceUtilCls != null;
	}

	/**
	 * Returns null when no implementation class is registered in VoiceUtil.voiceUtilCls, or when
	 * creating it fails.
	 */
	public VoiceUtil createVoiceUtil(Context ctx) {
		VoiceUtil helper = null;
		if (VoiceUtil.voiceUtilCls != null) {
			try {
				helper = (VoiceUtil) VoiceUtil.voiceUtilCls.newInstance();
				if (helper != null)
					helper.setTheCtx(ctx);
			} catch (Exception e) {
				e.printStackTrace();
				helper = null;
			}
		}
		return helper;
	}

	public Handler getMainActHandler() {
		return mainActHandler;
	}

	public void setMainActHandler(Handler mainActHandler) {
		this.mainActHandler = mainActHandler;
	}

	public void beforeUserLogout() {
		for (AppLibLoader loader : appLibLoaders)
			loader.beforeUserLogout();
	}

	public void afterUserLogout() {
        lastRealLoginTime = 0;
		// Goes through setUserCookie, so the empty value is saved to preferences and may trigger a
		// WebView cookie resync.
		curApp().setUserCookie("loginMXCookie", "");
		for (AppLibLoader loader : appLibLoaders)
			loader.afterUserLogout();
	}

	public void afterUserLogin(boolean isAutoLogin) {
        // The login time is stamped, and cookies are resynced, before the loaders are notified, so
        // their callbacks already see an active login.
        lastRealLoginTime = System.currentTimeMillis();
		resyncWebViewCookie();
		for (AppLibLoader loader : appLibLoaders)
			loader.afterUserLogin(isAutoLogin);
	}

	public void resyncWebViewCookie() {
		NetUtil.resyncWebViewCookie();
	}

	public void onPushMessageReceived(int pushType, String pushContent,
			Map<String, Object> extraParams) {
		for (AppLibLoader loader : appLibLoaders)
			loader.onPushMessageReceived(pushType, pushContent, extraParams);
	}

	public void onAppEvent(Context ctx, String uri, String title, int type) {
		for (AppLibLoader loader : appLibLoaders)
			loader.onAppEvent(ctx, uri, title, type);
	}

	/**
	 * The first resume after a start or an exit runs onAppStart. Only top-level activities (no
	 * parent) are recorded in lastActName.
	 */
	public void onActResume(Activity act) {
		if (!appStarted)
			onAppStart();
		if (null != act && null == act.getParent())
			lastActName = act.getClass().getName();
		for (AppLibLoader loader : appLibLoaders)
			loader.onActResume(act);

        // Example: paused at T and resumed at T + 1600000 (more than 1500000), with a real login
        // still valid, starts an auto-login whose callbacks do nothing. lastAppPauseTime is reset
        // to now, so the next resume needs a new pause before it can trigger again.
        if (autoReloginIdleTime>0&&isReallyLoggedIn() && lastAppPauseTime > 0) {
            long cTm = System.currentTimeMillis();
            if (cTm - lastAppPauseTime > autoReloginIdleTime) {
                lastAppPauseTime = cTm;
                final UserApp app = this;
                CtAutoLoginHelper.callAutoLogin(new CtDataLoader.OnCtDataEvent() {
                    @Override
                    public void onDataLoaded(CtDataLoader loader) {
                    }

                    @Override
                    public void onDataError(String err) {
                    }
                    @Override
                    public void onDataCanceled() {}

                    @Override
                    public void afterFetchData() {

                    }
                });
            }
        }
	}

	public void onActPause(Activity act) {
        // Provides the pause time that onActResume compares against autoReloginIdleTime.
        lastAppPauseTime = System.currentTimeMillis();
		for (AppLibLoader loader : appLibLoaders)
			loader.onActPause(act);
	}

	public void onActStop(Activity act) {
		for (AppLibLoader loader : appLibLoaders)
			loader.onActStop(act);
        // Pending web image tasks of this activity are cancelled after the loaders have seen the
        // stop.
        CtWebImageLoader.autoCancelImageTasksOfContext(act);
	}

	public static String lastActName = "";

	public void onAppError(String err) {
		for (AppLibLoader loader : appLibLoaders)
			loader.onAppError(err);
	}

	/**
	 * Turns the stack trace into text, then adds "\n<lastActName>:<userId>@<deviceId>". If getting
	 * those values fails, the trace is sent without them. The result reaches every loader through
	 * onAppError.
	 */
	public void onAppException(Throwable ex) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		ex.printStackTrace(ps);
		String s = new String(bos.toByteArray());
		try {
			s += "\n" + lastActName + ":" + curApp().getBaUserId() + "@"
					+ curApp().getDeviceId_2();
		} catch (Throwable ex1) {
		}
		onAppError(s);
	}

	/**
	 * Returns null when ctLocClass is unset, since the NullPointerException is caught as an
	 * Exception, or when creating the instance fails.
	 */
	public CtLocHelper createCtLocHelper() {
		try {
			CtLocHelper helper = (CtLocHelper) CtLocHelper.ctLocClass
					.newInstance();
			return helper;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The first loader that returns a non-null answer handles the command; if none does, the
	 * result is null.
	 */
	public String callCustCmd(Context ctx, String cmd, String params,
			String dataObj) {
		for (AppLibLoader loader : appLibLoaders) {
			String s = loader.callCustCmd(ctx, cmd, params, dataObj);
			if (null != s)
				return s;
		}
		return null;
	}

	public JSONObject convertStrToJsonObj(String dataStr) {
		try {
			JSONObject obj = new JSONObject(dataStr);
			return obj;
		} catch (Exception ex) {
			// Only the parse error's message is kept in the CtRuntimeException; the original
			// exception is not chained.
			throw new CtRuntimeException(ex.getMessage());
		}
	}
	
	/*************************************************************
	 * 网络请求钩子：
	 * beforeNetReq ： 依次调用各AppLibLoader的beforeNetReq，返回第一个不为空的结果，都为空时返回null。
	 * afterNetReq : 完成一个网络请求时，将url、method、附加参数、结果response以及异常信息error通知各AppLibLoader。
	 */
	public Object beforeNetReq(String url, String method, 
			Map<String, Object> extraParams, boolean isLastContent)
	{
		for (AppLibLoader loader : appLibLoaders) {
			Object obj = loader.beforeNetReq(url, method, extraParams, isLastContent);
			if (obj != null) return obj;
		}
		return null;
	}	
	
	public void afterNetReq(String url, String method, 
			Map<String, Object> extraParams, Object response,Object error)
	{
		// Unlike beforeNetReq, every loader is notified, and no result is collected.
		for (AppLibLoader loader : appLibLoaders) {
			loader.afterNetReq(url, method, extraParams, response,error);
		}
	}
	
	/**
	 * Returns the URL unchanged in this class; genLogoutUrl below behaves the same way.
	 */
	public String genLoginUrl(String url){
		 return url;
	}
	
	public String getFavoriteShareText(String linkData,String singerName,String recordName,String defText){

		return defText;
	}
	
	public boolean sendSms(String phoneNumber, String msg){
		return false;
	}
	
	public String genLogoutUrl(String url){
		 return url;
	}
	
	public String getDeviceType(){
		return "Android_Phone";
	}
	
	public static void showDialog(Dialog dlg) {
		curApp().showDialogEx(dlg);
	}

	/**
	 * Does nothing for a null dialog or when its owning Activity is finishing. Any Throwable from
	 * show is printed, not thrown.
	 */
	public void showDialogEx(Dialog dlg) {
		if (null == dlg)
			return;
		Context ctx = dlg.getContext();
		if (null != ctx && ctx instanceof Activity) {
			Activity act = (Activity) ctx;
			if (act.isFinishing())
				return;
		}
		try {
			dlg.show();
		} catch (Throwable tt) {
			tt.printStackTrace();
		}
	}

	public static void hideDialog(DialogInterface dlg) {
		curApp().hideDialogEx(dlg);
	}

	public void hideDialogEx(DialogInterface dlg) {
		if (null == dlg)
			return;
		try {
			dlg.dismiss();
		} catch (Throwable tt) {
			tt.printStackTrace();
		}
	}
	
	public static void hidePopupWindow(PopupWindow pw){
		curApp().hidePopupWindowEx(pw);
	}
	
	/**
	 * Dismisses only a showing window whose content view's Activity is not finishing. Errors from
	 * dismiss are printed.
	 */
	public void hidePopupWindowEx(PopupWindow pw){
		if(pw != null && pw.isShowing()){
			if(pw.getContentView() != null){
				Context ctx = pw.getContentView().getContext();
				if (null != ctx && ctx instanceof Activity) {
					Activity act = (Activity) ctx;
					if (act.isFinishing())
						return;
				}
			}
			try{
				pw.dismiss();
			}catch(Throwable tt){
				tt.printStackTrace();
			}
		}
		
	}

	protected static String cachedAppTempFilePath = null;

	/**
	 * Built and its folder created on the first call only, then returned from the static cache.
	 */
	public static String getAppTempFilePath() {
		if (cachedAppTempFilePath == null) {
			cachedAppTempFilePath = UserApp.cacheFilePath + "/"
					+ UserApp.getAppPkgName();
			File f = new File(cachedAppTempFilePath);
			if (!f.exists())
				f.mkdirs();
		}
		return cachedAppTempFilePath;
	}

	public String getBaReqCookie() {
		return getBaReqCookieEx(null);
	}

	/**
	 * Builds a cookie string. loginETCookie is sent as ET, loginMXCookie as MX and sessionId as
	 * JSESSIONID, and a null name includes all three that exist. Example: MX "m" and session "s"
	 * give "MX=m; JSESSIONID=s;domain=host;path=/;httponly". Passing "sessionId" adds both
	 * "JSESSIONID=s" and "sessionId=s".
	 */
	public String getBaReqCookieEx(String name) {
		String s = "";
		if ((name == null || name.length() == 0 || "loginETCookie"
				.equals(name)) && null != getUserCookie("loginETCookie")) {
			if (s.length() > 0)
				s += "; ";
			s += "ET=" + getUserCookie("loginETCookie");
		}
		if ((name == null || name.length() == 0 || "loginMXCookie"
				.equals(name)) && null != getUserCookie("loginMXCookie")) {
			if (s.length() > 0)
				s += "; ";
			s += "MX=" + getUserCookie("loginMXCookie");
		}
		if ((name == null || name.length() == 0 || "sessionId".equals(name))
				&& null != getUserCookie("sessionId")) {
			if (s.length() > 0)
				s += "; ";
			s += "JSESSIONID=" + getUserCookie("sessionId");
		}
		// With a null or empty name, getUserCookie returns null, so this branch only adds a named
		// server cookie.
		if ((name == null || name.length() == 0 || isBaCookie(name))
				&& null != getUserCookie(name)) {
			if (s.length() > 0)
				s += "; ";
			s += name + "=" + getUserCookie(name);
		}
		if (s.length() > 0) {
			// The domain and path attributes are added only when at least one cookie was found;
			// otherwise the method returns "".
			String domain = getBaServerUrlDomain();
			s += ";domain=" + domain;
			s += ";path=/;httponly";
		}
		return s;
	}

	public String getBaMainReqCookie() {
		return getBaMainReqCookieEx(null);
	}

	/**
	 * Same layout as getBaReqCookieEx, but it reads the cookies stored without an alias suffix and
	 * takes the domain from the main server URL.
	 */
	public String getBaMainReqCookieEx(String name) {
		String s = "";
		if ((name == null || name.length() == 0 || "loginETCookie"
				.equals(name)) && null != getUserMainSvrCookie("loginETCookie")) {
			if (s.length() > 0)
				s += "; ";
			s += "ET=" + getUserMainSvrCookie("loginETCookie");
		}
		if ((name == null || name.length() == 0 || "loginMXCookie"
				.equals(name)) && null != getUserMainSvrCookie("loginMXCookie")) {
			if (s.length() > 0)
				s += "; ";
			s += "MX=" + getUserMainSvrCookie("loginMXCookie");
		}
		if ((name == null || name.length() == 0 || "sessionId".equals(name))
				&& null != getUserMainSvrCookie("sessionId")) {
			if (s.length() > 0)
				s += "; ";
			s += "JSESSIONID=" + getUserMainSvrCookie("sessionId");
		}
		if ((name == null || name.length() == 0 || isBaCookie(name))
				&& null != getUserMainSvrCookie(name)) {
			if (s.length() > 0)
				s += "; ";
			s += name + "=" + getUserMainSvrCookie(name);
		}
		if (s.length() > 0) {
			String url = getMainServerUrl();
			String domain = getDomainOfUrl(url);
			s += ";domain=" + domain;
			s += ";path=/;httponly";
		}
		return s;
	}

	/**
	 * 转译异常消息，子类可以用来处理一些特定异常消息的转译，主要用于显示客户化适合的异常消息
	 * @param ex
	 * @param sourceMsg
	 * @return
	 */
	public Throwable errorMsgTranslate(Throwable ex, String sourceMsg){
		
		return ex;
	}
}
