/*
 * Sends the logout request on a background thread and then resets the app's user state. callLogout
 * instantiates the class in ctLogoutHelperClass and calls init. Unless silent, init shows a
 * non-cancelable progress dialog whose Back key aborts the request. It then builds the signed URL,
 * calls beforeUserLogout and runs LogoutTask. The task returns the response, or any Throwable it
 * caught, to onPostExecute. That hides the dialog and passes the result to doLogoutResult.
 */
package com.lorrazo.ba.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;

public class CtLogoutHelper {
	/**
	 * Static and replaceable; callLogout instantiates whatever class is stored here.
	 */
	public static Class<?> ctLogoutHelperClass = CtLogoutHelper.class;
	public interface AfterLogoutEvent {
		public void afterLogout();
	}
	private String logoutUrl;
	private AfterLogoutEvent logoutEvent;
	private Context context;
	private boolean silent;
	private ProgressDialog progressDialog = null;
	public void init(Context ct,boolean logoutSilent,AfterLogoutEvent logoutEvt) {
		if (ct==null) ct = UserApp.curApp();
		context = ct;
		logoutEvent = logoutEvt;
		silent = logoutSilent;
		if (!silent) {
			progressDialog = UserApp.createProgressDialog(context);
			progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Large);
			progressDialog.setMessage(UserApp.getResString("ba_logging_out", "正在注销..."));
			progressDialog.setCancelable(false);
			final CtLogoutHelper helper = this;
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back stops the in-flight request for logoutUrl, hides the dialog and
					// consumes the key; other keys pass through.
					if(keyCode ==android.view.KeyEvent.KEYCODE_BACK){ 
						NetUtil.stopNetUrl(helper.logoutUrl);
						UserApp.hideDialog(progressDialog);
						return true;
					}
					return false; 
				} 
			});
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Cleared on dismiss so later hideDialog calls receive null.
					progressDialog=null;
				}
			});
			UserApp.showDialog(progressDialog); 
		}
		// Assigned before the task starts because the Back-key handler reads it to stop the
		// request.
		logoutUrl = getLogoutUrl();
		UserApp.curApp().beforeUserLogout();
		//异步执行注销请求
		new LogoutTask().execute(logoutUrl);
	}
	
	//异步任务(注销)
	class LogoutTask extends AsyncTask<String,Integer,Object> {
		@Override
		protected Object doInBackground(String... arg0) {
			return requestLogout(arg0);
		}
		//==============执行注销 ================//
		private Object requestLogout(String... dturls) {
			try {
				return doExecLogoutRequest(dturls[0]);
			}catch(Throwable e) {
				// Returning the Throwable instead of throwing it carries the error to
				// onPostExecute on the UI thread.
				return e;
			}
		}
		//执行注销请求完成回调
		@Override
		protected void onPostExecute(Object result) {
			UserApp.hideDialog(progressDialog);
			doLogoutResult(result);
		}
	}
	
	public void doLogoutResult(Object result) {
		// A cancelled task ends here with no reset, no callback and no afterUserLogout.
		if(UserApp.isTaskCancelMessage(result)) return;
		// On error, silent mode does nothing and non-silent shows a toast; afterUserLogout is not
		// called in either case.
		if(result instanceof Throwable) {
			if (silent) return ;
			UserApp.showToast(context, UserApp.getResStringFmt("ba_logout_error", "注销出错-%s", ((Exception)result).getMessage()));
			return;
		}
		// Only non-silent logout clears and saves the user properties; both modes invoke the
		// callback and then afterUserLogout.
		if (!silent) {
			UserApp.curApp().initDefUserProps();
			UserApp.curApp().saveUserInfo();
			if (logoutEvent!=null)
				logoutEvent.afterLogout();
		} else {
			if (logoutEvent!=null)
				logoutEvent.afterLogout();
		}
		UserApp.curApp().afterUserLogout();
	}
	//==========================================================
	//根据网络URL获取注销URL
	public String getLogoutUrl() {
		String dturl = UserApp.getMainServerUrl()+UserApp.DEF_CVLOGOUT_HEADER+
				"&addparam=P_CURVER:"+UserApp.getAppSysVer()+
				"&addparam=P_APPTYPE:"+UserApp.getMainAppType()+
				"&addparam=P_DEVID:"+UserApp.curApp().getDeviceId_2()+
				"&addparam=P_DEVINFO:"+NetUtil.urlEncode(UserApp.curApp().getDeviceInfo())
				;
		//再增加加密串
		dturl += "&tk="+Long.toString(System.currentTimeMillis());
		// As in login, the timestamp is added before the verify code so the code covers it.
		String verifyCode = NetUtil.getEncryptKey(dturl);
		dturl += "&verifyCode="+verifyCode;
		return UserApp.curApp().genLogoutUrl(dturl);
	}

	//===================================//
	//	注销请求执行  //
	//===================================//
	public Object doExecLogoutRequest(String dturl) {
		return UserApp.curApp().getUrlJsonData(dturl,null,0L);
	}
	public static void callLogout(Context ct,boolean logoutSilent,AfterLogoutEvent logoutEvt) {
		try {
			CtLogoutHelper logoutHelper = (CtLogoutHelper)ctLogoutHelperClass.newInstance();
			logoutHelper.init(ct, logoutSilent, logoutEvt);
		}catch(Exception e) {
			// Instantiation or init failures are only printed: no request is sent and the callback
			// never fires.
			e.printStackTrace();
		}
	}
}
