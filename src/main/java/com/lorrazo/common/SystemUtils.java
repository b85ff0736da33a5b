/*
 * Static helpers that start other Android components through intents and check device state:
 * opening a URL, sending plain text, placing calls, opening a market page or the GPS settings, and
 * testing network, installed packages, intent handlers and GPS. Calls go through toTel, which
 * callTel and the nested CallTelUrlParser both reach; a value holding semicolons becomes a chooser
 * dialog instead of a direct call. intentView, toTel and toGPS catch Throwable, so a failed launch
 * shows a message or stack trace instead of propagating; sendMag does not.
 */
package com.lorrazo.common;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlParserIntf;

public class SystemUtils {
	
	/**
	 * Parse or launch failures, including no activity for the URI, are caught and shown with the
	 * URL and the exception message through a formatted resource string that has a fallback text.
	 */
	public static void intentView(Context context,String url){
		try{
			Uri uri = Uri.parse(url);
	        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}catch (Throwable e){
			UserApp.showToast(UserApp.getResStringFmt("ba_appurl_exec_url_error", "执行URL出错 - %s ：%s", url, e.getMessage()));
		}
	}
	
	/**
	 * 检查网络
	 * 
	 * @param context
	 * @return 网络可用返回true
	 */
    public static boolean checkNetIsAccess(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
    	// With no active network getActiveNetworkInfo returns null, so the method returns false.
    	return (info != null && info.isAvailable());
    }
    
    /**
     * 判断本机是否具有某一特定Apk
     * @param packageName 该Apk的包名
     * @return true ，存在；否则返回false
     */
	public static boolean isApkAvailable(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for an unknown package, which leaves
		// packageInfo null, so the result is false.
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo != null;
	}

	/** 打开某一Apk在应用市场的地址 
	 * @param context
	 * @param packageName Apk的包名
	 */
	public static void toMarket(Context context, String packageName) {
		// Going through intentView means a device with no market handler gets the error toast
		// instead of an exception.
		intentView(context, "market://details?id=" + packageName);
	}
	
	/** 启动发送文本活动 
	 * @param context
	 * @param subject 主题（标题）
	 * @param text 内容
	 */
	public static void sendMag(Context context, String subject, String text) { 
        Intent intent = new Intent(Intent.ACTION_SEND); 
        intent.setType("text/plain"); 
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text); 
        // Unlike the other launchers this is not wrapped in try, so a failure to start the
        // activity reaches the caller.
        context.startActivity(intent); 
    } 
	
	/** 拨打电话
	 * @param context 上下文对象
	 * @param tel 包含的电话号码，多个号码以分号分隔
	 */
	public static void toTel(final Context context, String tel) {
		// Null, blank or the literal text "null" is ignored silently.
		if(tel == null || tel.trim().length() == 0 || "null".equals(tel.trim())) return;
		if(!tel.contains(";")){
			// ACTION_CALL dials at once; a failure such as a denied call permission is caught and
			// shown as a toast.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			try {
				context.startActivity(intent);
			} catch (Throwable e) {
				UserApp.showToast("拨打电话出错：" + e.getMessage());
			}	
		}else{
			// For example "111;222" lists "111" and "222"; the index the user picks selects the
			// number to dial.
			final String phoneNumbers[] = tel.split(";");
			AlertDialog.Builder builder=UserApp.createAlertDlgBuilder(context);
			builder.setTitle("请选择一个号码");
			builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumbers[which]));
					try {
						context.startActivity(intent);
					} catch (Throwable e) {
						UserApp.showToast("拨打电话出错：" + e.getMessage());
					}
				}
			});	
			UserApp.showDialog(builder.create());
		}
	}
    /**
     * 调用电话功能
     */ 
    public static void callTel(Context context, String phoneNO) {
    	toTel(context,phoneNO);
    }

    /**
	 * 判断是否可以使用
	 * 
	 * @param context
	 * @param intent
	 * @return 有可处理该Intent的Activity时返回true
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		// True when at least one activity can handle the intent; zero matches means starting it
		// would fail.
		return list.size() > 0;
	}

	/** 打开GPS设置界面
	 * @param context  上下文对象
	 */
	public static void toGPS(Activity context, int requestCode) {
		try {
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// The result comes back to the activity's onActivityResult with requestCode, where the
			// caller can check isCheckGpsOpen again.
			context.startActivityForResult(intent, requestCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/** 判断GPS是否已经启动
	 * @param context  上下文对象
	 */
	public static boolean isCheckGpsOpen(Activity context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; other location providers are not considered.
		return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}
	
	public static class CallTelUrlParser implements AppUrlParserIntf{
		@Override
		public boolean isMyUrl(String url) {
			if(url.startsWith(getUrlProtocol())) return true;
			return false;
		}

		@Override
		public boolean gotoUrl(Context context, String url) {
			// Returns false for URLs without this prefix; true means the URL was taken, even if
			// toTel then places no call.
			if(!isMyUrl(url)) return false;
			// Whatever the tel parameter yields is passed on; toTel ignores null or blank values.
			String s=NetUtil.getUrlParamValue(url, "tel");
			SystemUtils.toTel(context, s);
			return true;
		}
		@Override
		public String getDescribe() {
			return "用于拨打电话号码";
		}
		@Override
		public String getParserName() {
			return "CallTelUrlParser";
		}
		@Override
		public String getSampleUrl() {			
			return "app://tel/?tel=13800112233";
		}
		@Override
		public String getUrlProtocol() {
			return "app://tel/";
		}
		
	}
}
