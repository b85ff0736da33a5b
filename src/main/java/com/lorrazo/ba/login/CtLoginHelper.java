/*
 * Logs a user in against the main server and stores the outcome in the app's user properties.
 * callLogin stops auto-login and creates an instance of the class held in ctLoginHelperClass. It
 * then runs init, which loads the saved user name, password, app version and last cache-update id.
 * Next, doCallLogin clears the user properties, encrypts the new password and starts loading with
 * loadData. getDataUrl builds the signed request URL for the inherited loader. When a response
 * arrives, parseLoginResult copies USERINFO into the user properties, saves or blanks the
 * credentials according to savePwd, and applies the CACHEUPREC invalidations through
 * checkCacheUpdate.
 */
package com.lorrazo.ba.login;

import android.app.Activity;
import android.content.Context;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.util.CtRuntimeException;
import com.lorrazo.ba.util.EncryptUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CtLoginHelper extends CvDataLoader {
	/**
	 * Static and replaceable, so callLogin instantiates whatever class is stored here by
	 * reflection; it must extend CtLoginHelper and have a public no-arg constructor, otherwise
	 * callLogin throws CtRuntimeException.
	 */
	public static Class<?> ctLoginHelperClass = CtLoginHelper.class;
	public String userName;
	protected String curAppVer;
	protected String token;
	protected String password;
	public boolean savePwd = true;
	protected int lastCacheUpId = 0;
	@Override
	public void init(Context ct) {
		// A null context falls back to the current application.
		if (ct==null) ct = UserApp.curApp();
		super.init(ct,UserApp.userLoginCvId);
		userName = UserApp.curApp().getUserName();
		password = EncryptUtil.getEncPassBody(UserApp.curApp().getUserPropValue("PASSWORD"));
		savePwd = "1".equals(UserApp.curApp().getUserPropValue("SAVEPWD")); 
		curAppVer = UserApp.getAppSysVer();
		// The stored id defaults to "0" and is sent to the server as P_LASTUPID in getDataUrl.
		lastCacheUpId = TypeUtil.ObjectToInt(UserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));
		// itemId 1 is what doCallLogin passes to loadData, matching the fixed itemId=1 in the URL.
		itemId = 1;
		cacheExpireTm = 0;
		needVerifyCode = true;
	}
	
	//初始化登录参数(用户名,密码)
	public static void callLogin(Activity ctActivity,String newUserName, String newPassword, String token, boolean savePwd, CtDataLoader.OnCtDataEvent onEvt) {
		//先停止自动登录
		CtAutoLoginHelper.stopAutoLogin();
		//创建登录辅助对象
		CtLoginHelper ctLoginHelper;
		try {
			ctLoginHelper = (CtLoginHelper)ctLoginHelperClass.newInstance();
		}catch(Exception e) {
			throw new CtRuntimeException(e);
		}
		ctLoginHelper.init(ctActivity);
		ctLoginHelper.doCallLogin(ctActivity,newUserName,newPassword,token,savePwd,onEvt);
	}
	
	public void doCallLogin(Activity ctActivity,String newUserName, String newPassword, String token, boolean savePwd, CtDataLoader.OnCtDataEvent onEvt) {
		//先清空Userprops
		UserApp.curApp().initDefUserProps();
		UserApp.curApp().saveUserInfo();
		//保存用户名和token
		userName = newUserName;
		this.token = token;
		//对传入密码进行二次加密
		try {
			// Any encryption error is replaced by a generic CtRuntimeException, so the caller
			// never sees the original cause.
			this.password = EncryptUtil.getEncPassBody(EncryptUtil.encryptLoginPass(newPassword));
		} catch (Exception e) {
			e.printStackTrace();
			throw new CtRuntimeException("信息加密失败");
		}
		this.savePwd = savePwd;
		//用户信息设置完成,开始登陆
		this.setCtDataEvt(onEvt);
		loadingMessage = UserApp.getResString("ba_logging_in", "正在登录...");
		loadData(itemId) ;
	}
	//解析JSON数据, 获取数据列表,字段与类型,返回值
	@Override
	public void parseJsonData(JSONObject jsonObj) throws JSONException {
		// The base parse runs first; parseLoginResult then reads its values from dataMap.
		super.parseJsonData(jsonObj);
		parseLoginResult(jsonObj);
	}

	protected void parseLoginResult(JSONObject jsonObj) {
		//用户信息
		Map<String,Object> userInfo = TypeUtil.CastToMap_SO(dataMap.get("USERINFO"));
		// A missing USERINFO or empty USERNAME throws before anything is written to the user
		// properties.
		if(userInfo==null) {
			throw new CtRuntimeException(UserApp.getResString("ba_login_get_user_info_failed", "获取用户信息失败")); 
		}
		//取用户名并保存以备后用
		userName = (String) userInfo.get("USERNAME"); 
		if(userName==null || userName.length()==0) {
			throw new CtRuntimeException(UserApp.getResString("ba_login_get_user_info_failed", "获取用户信息失败")); 
		}
		//将用户信息放入CtApp缓存中,以便下次自动加载
		Map<String,Object> userProps = UserApp.curApp().getUserProps();
		userProps.putAll(userInfo);
		// With savePwd on, the token is stored only when non-empty, so an earlier LOGIN_TOKEN
		// survives a token-less login; with it off, password, flag and token are all blanked.
		if(savePwd) {
			userProps.put("PASSWORD", this.password);
			userProps.put("SAVEPWD", "1");
			if(token != null && token.length() > 0) {
				userProps.put("LOGIN_TOKEN", this.token);
			}
		} else {
			userProps.put("PASSWORD", "");
			userProps.put("SAVEPWD", "0");
			userProps.put("LOGIN_TOKEN", "");
		}
		UserApp.curApp().setIsLoggedIn(true);
		//保存用户信息
		UserApp.curApp().saveUserInfo();
		//执行缓存的更新
		List<Map<String,Object>> upRecList = TypeUtil.CastToList_SO(dataMap.get("CACHEUPREC")); //待更新缓存的列表
		CtLoginHelper.checkCacheUpdate(upRecList);
		//保存最后登录的用户名
		UserApp.curApp().setSharePrefParamValue("lastUserName", userName);
	}
	/**
	 * Each record's ID counts towards the high-water mark, even when its UPTYPE is unknown. CV and
	 * CVT drop the loader cache for UPITEMID. TABLE clears the sqldb table named by UPTABLE, or by
	 * PARAM1 when UPTABLE is empty, and adds droptable=YES only when PARAM2 is exactly that. The
	 * saved id only moves forward: with 5 stored and record IDs 3 and 7, it becomes 7; with a
	 * maximum of 4, it stays 5.
	 */
	public static void checkCacheUpdate(List<Map<String,Object>> upRecList) {
		// A null or empty list returns without touching the saved id.
		if(upRecList==null || upRecList.size()==0) return;
		int lastCacheUpId = TypeUtil.ObjectToInt(UserApp.curApp().getSharePrefParamValue("lastCacheUpId", "0"));
		int newCacheUpId = 0;
		for(Map<String,Object> upRec:upRecList) {
			int id = TypeUtil.ObjectToInt(upRec.get("ID"));
			String upType = TypeUtil.ObjectToString(upRec.get("UPTYPE"));
			int itemId = TypeUtil.ObjectToInt(upRec.get("UPITEMID"));
			String upTable = TypeUtil.ObjectToString(upRec.get("UPTABLE"));
			String upParam1 = TypeUtil.ObjectToString(upRec.get("PARAM1"));
			String upParam2 = TypeUtil.ObjectToString(upRec.get("PARAM2"));
			if(id>newCacheUpId) newCacheUpId = id;
			if ("CV".equals(upType)) {
				CvDataLoader.removeCacheOfCvId(itemId);
			} else if ("CVT".equals(upType)) {
				CvtDataLoader.removeCacheOfCvtId(itemId);
			} else if ("TABLE".equals(upType)) {
				String tblName = null;
				if (upTable!=null && upTable.length()>0) tblName = upTable;
				else if (upParam1!=null && upParam1.length()>0) 
					tblName = upParam1;
				if (tblName!=null && tblName.length()>0) {
					if ("droptable=YES".equals(upParam2))
						UserApp.curApp().executeCacheUrl("sqldb://"+tblName+"/clear?droptable=YES");
					else
						UserApp.curApp().executeCacheUrl("sqldb://"+tblName+"/clear");
				}
			}
		}
		//复位缓存更新标识
		if (newCacheUpId>lastCacheUpId)
			UserApp.curApp().setSharePrefParamValue("lastCacheUpId", Integer.toString(newCacheUpId));
	}
	@Override
	public String getDataUrl() {
		String rememberMe = UserApp.curApp().getGParamValue("APPCONFIG.REMEMBER_ME_ON_LOGIN");
		// A missing or empty config value makes rememberMe default to "1".
		if (rememberMe==null || "".equals(rememberMe)) rememberMe = "1";
		String dturl = UserApp.getMainServerUrl()+UserApp.DEF_CVLOGIN_HEADER+
			"&cvId="+Integer.toString(cvId)+
			"&itemId=1"+
			"&rememberMe="+rememberMe+
			"&addparam=P_CURVER:"+UserApp.getAppSysVer()+
			"&username="+NetUtil.urlEncode(userName)+
			"&password="+NetUtil.urlEncode(password)+
			"&encrypt=2"+
			"&isAutoLogin=0"+"&addparam=P_LASTUPID:"+Integer.toString(lastCacheUpId)+
			"&addparam=P_DEVID:"+UserApp.curApp().getDeviceId_2()+
			"&addparam=P_DEVINFO:"+NetUtil.urlEncode(UserApp.curApp().getDeviceInfo())+
			"&addparam=P_APPTYPE:"+UserApp.getMainAppType()+
			"&addparam=P_MARKET:"+UserApp.curApp().getAppMarket()+
			"&addparam=P_APPID:"+UserApp.getAppPkgName()+
			"&token="+NetUtil.urlEncode(token)
			;
		// The timestamp is appended before verifyCode is computed, so the code covers it and every
		// earlier parameter but not itself.
		dturl += "&tk="+Long.toString(System.currentTimeMillis());
		String verifyCode = NetUtil.getEncryptKey(dturl);
		dturl += "&verifyCode="+verifyCode;
		return UserApp.curApp().genLoginUrl(dturl);
	}
	
	@Override
	public void doCtResultProcess(Object result) {
		// afterUserLogin(false) runs only after the base result processing has finished.
		super.doCtResultProcess(result);
		//登录事件
		UserApp.curApp().afterUserLogin(false);
	}
}
