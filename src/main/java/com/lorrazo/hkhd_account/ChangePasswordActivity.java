package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends Activity{
	private int updateCvId = 113580;
	private TextView tv_account;
	private String update;
	CtActEnvHelper.OnCtViewUrlExecEvent urlExt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
		public boolean doExecUrl(Activity theact, View theView, String theUrl) {
			return doExecUrlEx(theView, theUrl);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_password);
		CtActEnvHelper.createCtTagUI(this, null , urlExt);
		initView();
	}
	
	private void initView(){
		tv_account = (TextView) findViewById(R.id.tv_account);
		String uName = "";
		UserApp userapp = UserApp.curApp();
		uName = userapp.getUserName();
		// With a null or empty user name the account line keeps its layout text.
		if(uName != null && uName.length() > 0)
			tv_account.setText("账号: "+uName);
	}
	
	@SuppressLint("NewApi")
	public boolean doExecUrlEx(View v, String cmd) {
		if (cmd.startsWith("cmd://doIt/")) {
			doIt();
			return true;
		}
		return false;
	}
	
	protected IBinder getWindowToken() {
		return null;
	}

	/**
	 * 执行提交
	 */
	protected void doIt() {
		// The loader is created and set up before validation, so an early return below simply
		// drops it unsent.
		CtUrlDataLoader dataLoader = new CtUrlDataLoader();
		dataLoader.init(this, updateCvId);
		dataLoader.showProgress = true;
		String oldpass = CtActEnvHelper.getCtViewValue(this, "oldpassword");
		String newpass = CtActEnvHelper.getCtViewValue(this, "password");
		String newpass2 = CtActEnvHelper.getCtViewValue(this, "password2");
		
		Map<String,Object> postParams = new HashMap<String,Object>();
		if(TextUtils.isEmpty(oldpass)){
			UserApp.showToast("请输入原密码");
			return;
		}
		if(TextUtils.isEmpty(newpass)){
			UserApp.showToast("请输入新密码!");
			return;
		}else{
			// Length must be 6 to 12 inclusive: 5 characters is rejected, 12 passes, 13 is
			// rejected.
			if(newpass.length() < 6){
				UserApp.showToast("密码不能少于6个字符!");
				return;
			}
			if(newpass.length() >12){
				UserApp.showToast("密码不能多于12个字符!");
				return;
			}
		}
		if(TextUtils.isEmpty(newpass2)){
			UserApp.showToast("请输入确认密码!");
			return;
		}else{
			// Reached only after newpass passed the empty and length tests, so newpass is non-null
			// here.
			if(!newpass.equals(newpass2)){
				UserApp.showToast("两次输入的新密码不一致!");
				return;
			}
		}
		
		postParams.put("u_oldpassword", oldpass);
		postParams.put("u_password1", newpass);
		postParams.put("u_password2", newpass2);
		dataLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=" +14023 + "&itemId=1";
		dataLoader.postParams = postParams;
		dataLoader.cacheExpireTm = 0;
		dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataError(String errMsg) {
				// Every load error is reported as a wrong old password, whatever errMsg says.
				UserApp.showToast("原密码不正确！");
			}

			@Override
			public void onDataCanceled() {
				UserApp.showToast("操作中止");
			}

			@Override
			public void onDataLoaded(CtDataLoader theLoader) {
				// A null data map gives neither a result toast nor keyboard hiding.
				if (theLoader.getCurrentDataMap() != null) {
					doActSuccess(theLoader);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
				}
			}

			@Override
			public void afterFetchData() {
			}
			
		});
		
		dataLoader.loadData();
	}
	
	private void doActSuccess(CtDataLoader theLoader) {
		Map<String,Object> dataMap = theLoader.getCurrentDataMap();
		// Three outcomes: a missing or empty userupdate_res is a failure, the exact success text
		// logs the user out, and any other text is shown as the server's own message.
		if (dataMap.get("userupdate_res") == null || dataMap.get("userupdate_res").toString().length() == 0) {
			UserApp.showToast("密码修改失败！");
		} else if ("密码修改成功！".equals(dataMap.get("userupdate_res").toString())) {
			UserApp.showToast("密码修改成功");
			UserApp.curApp().getUserProps().put("PASSWORD", "");
			UserApp.curApp().saveUserInfo();
			//退出登录
			UserApp.callAppURL(this, "app://login/");
			finish();
		} else {
			UserApp.showToast((String) dataMap.get("userupdate_res"));
		}
	}
}
