package com.lorrazo.hkhd_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.account.RegisterActivity;
import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.Map;

public class HKHDRegisterActivity extends RegisterActivity {

	private EditText ed_phone;
	private EditText password;
	private InputMethodManager inputMethodManager;
	private ImageView showpass;
	private TextView sendyzm;
	private String phone;
	private boolean flag;
	/**
	 * These fields are public and static so they can be changed before the activity starts;
	 * doSetContentView reads the layout and CV ids each time it runs.
	 */
	public static  Class<?> registerActClass=RegisterActivity.class;
	public static int registerActLayout = R.layout.act_register;
	public static int regCodeCvId=113110;
	public static int regCvId=113100;

	@Override
	protected void doSetContentView() {
		setContentView(registerActLayout);// 设置注册界面
		// Overwrites the inherited CV ids, which getVerifyCodeReqUrl and the base request URLs
		// rely on.
		vercodeCvId=regCodeCvId;
		actCvId=regCvId;
		inputMethodManager = (InputMethodManager) HKHDRegisterActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		password = (EditText) findViewById(R.id.password);
		showpass = (ImageView) findViewById(R.id.showpass);
		sendyzm = (TextView) findViewById(R.id.sendyzm);
		// The button starts disabled and is enabled only by the phone watcher below.
		sendyzm.setBackgroundResource(R.drawable.btn_bg_gray);
		sendyzm.setTextColor(getResources().getColor(R.color.lr_grayD2));
		sendyzm.setClickable(false);
		sendyzm.setText("获取验证码");
		ed_phone = (EditText) findViewById(R.id.phone);

		TextView bar_title=(TextView) findViewById(R.id.middle_title);
		bar_title.setText("注册");

		ed_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				phone=ed_phone.getText().toString();
				// During the countdown flag is true, so typing neither resets the countdown text
				// nor re-enables the button.
				if(flag){
					return;
				}
				if (!TextUtils.isEmpty(phone)){
					sendyzm.setBackgroundResource(R.drawable.btn_bg_solid_purple);
					sendyzm.setTextColor(getResources().getColor(R.color.white));
					sendyzm.setText("发送验证码");
					sendyzm.setClickable(true);
				}else{
					sendyzm.setBackgroundResource(R.drawable.btn_bg_gray);
					sendyzm.setTextColor(getResources().getColor(R.color.lr_grayD2));
					sendyzm.setClickable(false);
					sendyzm.setText("获取验证码");
				}
			}
		});


		showpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state records whether the password is currently shown in plain
				// text.
				if (v.isSelected()) {
					v.setSelected(false);
					//隐藏密码
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					v.setSelected(true);
					//显示密码
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}
				password.invalidate();

				// Moves the caret back to the end of the text after the transformation changes.
				int pos = password.getText().length();
				password.setSelection(pos);

			}
		});

	}

	 
	 @Override
	 public boolean doExecUrlEx(Activity ctx, View viewObj, String action){
		if (action.startsWith("cmd://finishReg/")) {
			doIt();
			return true;
		}else if(action.startsWith("cmd://sendCode/")){
		    inputMethodManager.hideSoftInputFromWindow(ed_phone.getWindowToken(), 0);
		    sendCode();
			return true;
		} else if(action.startsWith("cmd://next/")){
			// A missing code shows a hint, but the command still counts as handled.
			if(!checkVerifyCode()){
				showHint("请输入验证码");
				return true;
			}
			// Swaps the form from the step1 view to the step2 view.
			CtActEnvHelper.ShowOrHideViewById(this, null, "step1", 0);
			CtActEnvHelper.ShowOrHideViewById(this, null, "step2", 1);
			return true;
		}
		// Any other command falls through to the base RegisterActivity.
		return super.doExecUrlEx(ctx, viewObj, action);
	}

	@Override
	protected String getVerifyCodeReqUrl() {
		String phone = CtActEnvHelper.getCtViewValue(this, "phone");
		// The phone number and app type are URL-encoded; the language is fixed to ZHCN.
		return UserApp.getBaServerCvUrl() + "&cvId="+Integer.toString(vercodeCvId)
				+ "&itemId=1&addparam=P_PHONENUM:" + NetUtil.urlEncode(phone)
				+ "&addparam=P_APPTYPE:" + NetUtil.urlEncode(UserApp.getAppType())
				+ "&addparam_P_LANG=ZHCN";
	}

	/**
	 * Seconds left in the resend countdown; it is reset to 60 when the countdown ends.
	 */
	private int time = 60;

	private void timerTask(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The post-decrement shows the value before it drops: 60, then 59, and so on. On
				// the tick that shows 1, time reaches 0 and the else branch replaces the text with
				// "重新发送" at once.
				sendyzm.setText("重新发送("+time--+")");
				if(time>0){
					timerTask();
				}else{
					sendyzm.setBackgroundResource(R.drawable.yanzhengma1);
					sendyzm.setText("重新发送");
					time=60;
					flag=false;
					sendyzm.setClickable(true);
				}
			}
		},1000);
	}

	/**
	 * 确定注册
	 */
	@Override
	protected void doIt() {
		// The loader is set up before the checks, but an early return means loadData is never
		// called.
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.init(this, 1);
		loader.showProgress = true;
		if(!checkAccept())return;
		if(!checkVerifyCode())return;
		final String phone = CtActEnvHelper.getCtViewValue(this, "phone");
		final String pwd = CtActEnvHelper.getCtViewValue(this, "password");
		if (pwd == null || pwd.length() == 0){
			showHint("请输入密码");
			return;
		}
		loader.custDataUrl = getFinishReqUrl();
		loader.needVerifyCode = true;
		loader.cacheExpireTm = 0L;
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataError(String msg) {
				showHint(msg);
			}
			public void onDataCanceled() {
				showHint("操作中止");
			}
			public void onDataLoaded(CtDataLoader loader) {
				// Any successful load counts as registered; the result data is not inspected.
				returnToLogin(phone, pwd);
			}
			public void afterFetchData() {}
		});
		loader.loadData();
	}

	@Override
	protected void sendCode() {
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.init(this, 1);
		loader.showProgress = true;
		if(!checkAccept())return;
		final String phone = CtActEnvHelper.getCtViewValue(this, "phone");
		if (phone == null || phone.trim().length() == 0){
			showHint("请输入手机号");
			return;
		}
		loader.custDataUrl = getVerifyCodeReqUrl();
		loader.needVerifyCode = true;
		loader.cacheExpireTm = 0L;
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataError(String errMsg) {
				showHint(errMsg);
			}
			public void onDataCanceled() {
				showHint("操作中止");
			}
			public void onDataLoaded(CtDataLoader loader) {
				// The countdown starts only when the response carries a data map.
				if (loader.getCurrentDataMap() != null){
					sendyzm.setBackgroundResource(R.drawable.yanzhengma2);
					sendyzm.setClickable(false);
					flag=true;
					timerTask();
					doVerCodeResult(loader.getCurrentDataMap());
				}
			}
			public void afterFetchData() {}
		});
		loader.loadData();
	}

	/**
	 * 验证码回调
	 * @param result
	 */
	@Override
	protected void doVerCodeResult(Map<String, Object> result) {
		// A non-empty CTMESSAGE_POPUP is shown as a hint and also written into the yzm_msg view.
		String s = (String) result.get("CTMESSAGE_POPUP");
		if (s != null && s.length() > 0) {
			showHint(s);
			CtActEnvHelper.setViewValue(this, "yzm_msg", s);
		}
	}

	@Override
	protected void returnToLogin(String username, String password) {
		showHint("操作执行成功，请重新登录");
		// A null returnurl becomes an empty string so that the caller always receives the extra.
		String url = getIntent().getStringExtra("returnurl");
		if (url == null) url = "";
		Intent intent = new Intent();
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		intent.putExtra("returnurl", url);

		setResult(Activity.RESULT_OK, intent);
		finish();

	}
}
