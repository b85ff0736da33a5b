/*
 * Resets a forgotten password by phone verification on top of VerPwdActivity. doSetContentView
 * sets the layout, points the inherited vercodeCvId and actCvId at the reset ids, and wires the
 * phone field, send-code button and show-password toggle. sendCode requests a code and, on a reply
 * with data, disables the button for a 60-second countdown driven by timerTask. doIt runs the
 * acceptance and code checks, submits the new password, and returnToLogin hands phone and password
 * back to the caller as the activity result. onStart and onStop connect and disconnect the
 * app-indexing client only when one exists.
 */
package com.lorrazo.hkhd_account;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorrazo.account.VerPwdActivity;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;

import java.util.Map;

public class FindPasswordActivity extends VerPwdActivity {
	/**
	 * Public and static; doSetContentView copies them into the inherited vercodeCvId and actCvId,
	 * so a change made before that call takes effect.
	 */
	public static int resetCodeCvId = 113060;
	public static int resetCvId = 113070;

	private GoogleApiClient client;
	private String phone;
	private EditText ed_phone;
	private EditText 	 password;
	private ImageView showpass;
	private TextView sendyzm;
	/**
	 * Seconds left in the resend countdown; timerTask counts it down and resets it to 60 when it
	 * ends.
	 */
	private int time = 60;
	@Override
	protected void doSetContentView() {
		setContentView(R.layout.act_find_password);
		vercodeCvId = resetCodeCvId;
		actCvId = resetCvId;
		password = (EditText) findViewById(R.id.password);
		showpass = (ImageView) findViewById(R.id.showpass);
		sendyzm = (TextView) findViewById(R.id.sendyzm);
		// The button starts unclickable until the phone watcher sees text.
		sendyzm.setClickable(false);
		sendyzm.setText("获取验证码");
		ed_phone = (EditText) findViewById(R.id.phone);
		CtActEnvHelper.setViewValue(this, "middle_title", "找回密码");
		ed_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caches the field text, but sendCode declares its own local phone and reads the
				// view value again.
				phone = ed_phone.getText().toString();
				if(!TextUtils.isEmpty(phone)) {
					sendyzm.setTextColor(getResources().getColor(R.color.white));
                    sendyzm.setText("发送验证码");
                    sendyzm.setClickable(true);
                }else{
                    sendyzm.setClickable(false);
                    sendyzm.setText("获取验证码");
                }
			}
		});
		showpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's selected state is the toggle flag: selected means the password is
				// shown as plain text.
				if(v.isSelected()){
					v.setSelected(false);
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());

				}
				else {
					v.setSelected(true);
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

				}
				password.invalidate();
				password.setSelection(password.getText().length());
			}
		});
	}

	@Override
	protected void sendCode() {
		CtUrlDataLoader dataLoader = new CtUrlDataLoader();
		dataLoader.init(this, 1);
		dataLoader.showProgress = true;
		String phone = CtActEnvHelper.getCtViewValue(this, "phone");
		// A phone of only spaces counts as empty; the loader built above is then dropped unsent.
		if (phone == null || phone.trim().length() == 0) {
			showHint("请输入手机号");
			return;
		}
		dataLoader.custDataUrl = getVerifyCodeReqUrl();
		dataLoader.needVerifyCode = true;
		dataLoader.cacheExpireTm = 0;
		dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataError(String errMsg) {
				showHint(errMsg);
			}

			@Override
			public void onDataCanceled() {
				showHint("操作中止");
			}

			@Override
			public void onDataLoaded(CtDataLoader theLoader) {
				// The countdown starts only when the reply carries a data map; a null map leaves
				// the button as it was.
				if (theLoader.getCurrentDataMap() != null) {
					sendyzm.setBackgroundResource(R.drawable.yanzhengma2);
					sendyzm.setClickable(false);
					timerTask();
					doVerCodeResult(theLoader.getCurrentDataMap());
				}
			}

			@Override
			public void afterFetchData() {
			}
		});
		dataLoader.loadData();
	}

	@Override
	protected void doVerCodeResult(Map<String, Object> dataMap) {
		// Only a non-empty CTMESSAGE_POPUP is shown, both as a hint and in the yzm_msg view.
		String theMsg = (String) dataMap.get("CTMESSAGE_POPUP");
		if (theMsg != null && theMsg.length() > 0) {
			showHint(theMsg);
			CtActEnvHelper.setViewValue(this, "yzm_msg", theMsg);
		}
	}

	/**
	 * Posts one tick per second on a Handler tied to the calling thread's Looper; each tick shows
	 * time and then decrements it, so the label shows 60 first and 1 last, and when time reaches 0
	 * the button gets its first background back, becomes clickable and time returns to 60.
	 */
	private void timerTask(){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				sendyzm.setText("重新发送("+time--+")");
				if (time > 0) {
					timerTask();
				} else {
					sendyzm.setBackgroundResource(R.drawable.yanzhengma1);
					sendyzm.setText("重新发送");
					time = 60;
					sendyzm.setClickable(true);
				}
			}
		}, 1000);
	}

	@Override
	protected void doIt() {
		CtUrlDataLoader dataLoader = new CtUrlDataLoader();
		dataLoader.init(this, 1);
		dataLoader.showProgress = true;
		// Either failing check stops the submit before the password is read.
		if (!checkAccept()) {
			return;
		}
		if (!checkVerifyCode()) {
			return;
		}
		final String phn = CtActEnvHelper.getCtViewValue(this, "phone");
		final String pw1 = CtActEnvHelper.getCtViewValue(this, "password");
		// Only an empty password is rejected here; no length rule or confirmation field applies.
		if (pw1 == null || pw1.length() == 0) {
			showHint("请输入密码");
			return;
		}
		dataLoader.custDataUrl = getFinishReqUrl();
		dataLoader.needVerifyCode = true;
		dataLoader.cacheExpireTm = 0;
		dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataError(String errMsg) {
				showHint(errMsg);
			}

			@Override
			public void onDataCanceled() {
				showHint("操作中止");
			}

			@Override
			public void onDataLoaded(CtDataLoader theLoader) {
				// Any successful load counts, even with a null data map, and the captured phone
				// and password are returned.
				returnToLogin(phn, pw1);
			}

			@Override
			public void afterFetchData() {

			}

		});
		dataLoader.loadData();
	}

	/**
	 * 返回调用页面的成功处理
	 * 
	 * @param theAccount 账号
	 * @param thePassword 密码
	 */
	@Override
	protected void returnToLogin(String theAccount, String thePassword) {
		showHint("操作执行成功，请重新登录");
		// A missing returnurl extra becomes an empty string, so the result always carries the key.
		String returnUrl = getIntent().getStringExtra("returnurl");
		if (returnUrl == null)
			returnUrl = "";
		Intent iResult = new Intent();
		iResult.putExtra("username", theAccount);
		iResult.putExtra("password", thePassword);
		iResult.putExtra("returnurl", returnUrl);
		// The caller receives RESULT_OK with username, password and returnurl extras.
		setResult(RESULT_OK, iResult);
		finish();
	}

    /**
     * Describes this page as a completed view action; onStart and onStop pass it to the
     * app-indexing start and end calls.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("FindPassword Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // client is never assigned in this class
        if (client != null) {
            client.connect();
            AppIndex.AppIndexApi.start(client, getIndexApiAction());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (client != null) {
            AppIndex.AppIndexApi.end(client, getIndexApiAction());
            client.disconnect();
        }
    }
}
