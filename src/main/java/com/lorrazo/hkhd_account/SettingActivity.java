/*
 * Settings screen that shows a titled page with three notification switches and sends link
 * commands to the password-change and about screens. The layout is supplied through getLayoutId,
 * and views are looked up in initView before initEvent attaches listeners, so that order must
 * hold. A logout result sends the user to the login screen and closes this one.
 */
package com.lorrazo.hkhd_account;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.hkhd_common.BaseFontActivity;

public class SettingActivity extends BaseFontActivity {
	private Switch notice,book,transport;
	private LinearLayout moreNotice;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initView() {
		super.initView();
		CtActEnvHelper.setViewValue(this,"middle_title","设置");
		notice = (Switch) findViewById(R.id.switch_notice);
		// The fields cross over: transport holds the switch_book view and book holds the
		// switch_transport view.
		transport = (Switch) findViewById(R.id.switch_book);
		book = (Switch)findViewById(R.id.switch_transport);
		moreNotice = (LinearLayout)findViewById(R.id.ll_moreNotice);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Turning the main switch on shows the moreNotice section. Turning it off unchecks both
		// sub-switches.
		notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b){
					UserApp.showToast("消息提醒已开启");
					moreNotice.setVisibility(View.VISIBLE);
				}else{
					UserApp.showToast("消息提醒已关闭");
					book.setChecked (false);
					transport.setChecked(false);
				}

			}
		});
		book.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

			}
		});
		transport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

			}
		});

	}
	@Override
	protected boolean doExecUrlEx(View view, String url) {
		if(url.startsWith("cmd://reset_pass/")) {
			UserApp.callAppURL(this, "act://" + ChangePasswordActivity.class.getName() + "/");
			return true;
		}
		if(url.startsWith("cmd://about_me/")) {
			UserApp.callAppURL(this, "act://" + AboutMeActivity.class.getName() + "/");
			return true;
		}
		return super.doExecUrlEx(view, url);
	}

	/**
	 * Acts only on logout URLs. It opens the login screen and finishes this activity.
	 */
	public void onCtUrlResult(String url, String result, Object userData, View view) {
		if(url.contains("app://logout/")){
			UserApp.callAppURL(this,"app://login/");
			finish();
		}
	}
}
