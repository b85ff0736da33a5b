package com.lorrazo.hkhd_account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.account.more.CommonMoreActivity;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.common.image.RoundImageView;
import com.lorrazo.hkhd_account.bookInfo.OrderActivity;

import java.util.HashMap;
import java.util.Map;

import q.rorbin.badgeview.QBadgeView;

public class HKHDMineActivity extends CommonMoreActivity {
	private ImageView iv_userPatrat;
	private PortraitUpdateHelper portraitHelper = null;
	private String update;
	TextView tvAll,tvActing,tvFinish,tvCanceled,tvTab;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout extra has to be filled in before super.onCreate runs; a null or empty value
		// falls back to "act_mine".
		String layout = getIntent().getStringExtra("layout");
		if (layout == null || layout.length() == 0)
			getIntent().putExtra("layout", "act_mine");
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();
		iv_userPatrat = (RoundImageView) findViewById(R.id.userPatrat);
		initView();
		initData();
		CtActEnvHelper.createCtTagUI(this, null,urlEvt);
		// This id is compared in onResume to detect that a different user has logged in.
		olduserId = UserApp.curApp().getBaUserId();
		Log.i("UserProps:",UserApp.curApp().getUserProps().toString());
	}
	private void initView() {
		String rn = UserApp.curApp().getUserRealName();
		String un = UserApp.curApp().getUserName();
		int id = UserApp.curApp().getBaUserId();
		Log.i("user","userId: "+id);
		Log.i("user","tx: "+UserApp.getBaServerUrl()
						+ "ct/utf8cv.nx?cvId=20410&itemId="+ (id)
						+"&addparam_P_IMGDN=1&sizeType=2&cacheKey=Portrait_1_"+id
		);
		// The portrait URL and cacheKey both carry the user id; for example, id 42 gives itemId=42
		// and cacheKey=Portrait_1_42.
		CtWebImageLoader.loadImageUrlToView(this, iv_userPatrat, UserApp.getBaServerUrl()
				+ "ct/utf8cv.nx?cvId=13985&itemId="+ (id)
				+ "&addparam_P_IMGDN=1&sizeType=2&loadingImgRes=logo_big&cacheKey=Portrait_1_"+id
		);
		tvAll=(TextView)findViewById(R.id.tv_act_all);
		tvActing=(TextView)findViewById(R.id.tv_act_acting);
		tvFinish=(TextView)findViewById(R.id.tv_act_finish);
		tvCanceled=(TextView)findViewById(R.id.tv_act_cancel);
		tvTab=(TextView)findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://ib_tab4"));

	}
	/**
	 * Posts the user id to a fixed CV URL and turns the returned counts into badges. It is called
	 * only from getNumTask.
	 */
	private void getStatusNum() {
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
			public void onDataError(String errMsg) {

			}
			public void onDataCanceled() {

			}
			public void onDataLoaded(CtDataLoader loader) {
				// Only resultCode "0" updates the badges. Errors and cancels are ignored, so the
				// badges already shown stay as they are.
				if(TypeUtil.ObjToStrNotNull(loader.resultCode).equals("0")) {
					loadBadgeView(tvActing, TypeUtil.ObjToStrNotNull(loader.dataMap.get("操作中")));
					loadBadgeView(tvFinish, TypeUtil.ObjToStrNotNull(loader.dataMap.get("已完成")));
					// A missing, empty or non-numeric count adds 0 to the tab badge.
					int tabNum=TypeUtil.ObjectToInt(loader.dataMap.get("操作中"))+TypeUtil.ObjectToInt(loader.dataMap.get("已完成"));
					// For example, 3 in progress plus 2 completed gives a tab badge of "5".
					loadBadgeView(tvTab, String.valueOf(tabNum));
				}
			}
			public void afterFetchData() {

			}
		});
		loader.init(this, 1);
		loader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=16183&itemId=1";
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("AddParam_p_userid", UserApp.curApp().getBaUserId());
		loader.postParams=postParams;
		loader.showProgress = false;
		loader.cacheExpireTm = 0L;
		loader.loadData();
	}
	/**
	 * A null view or an empty count draws nothing. Otherwise each call creates a new QBadgeView
	 * and binds it to the view.
	 */
	private void loadBadgeView(View view, String count) {
		if (view != null && !"".equals(count)) {
			QBadgeView qBadgeView=new QBadgeView(this);
			qBadgeView.bindTarget(view)
					.setShowShadow(false)
					.setBadgeText(count);
		}
	}
	/**
	 * Stores the current time as MYINFO_UPDATE if no value is set yet, and keeps a copy in update
	 * so onResume can tell when the profile was changed elsewhere.
	 */
	private void initData() {
		if (UserApp.curApp().getGParamValue("MYINFO_UPDATE") == null) {
			UserApp.curApp().setGParamValue("MYINFO_UPDATE", System.currentTimeMillis());
		}
		update = UserApp.curApp().getGParamValue("MYINFO_UPDATE");
	}

	/**
	 *处理点击事件
	 */
	@SuppressLint("NewApi")
	public boolean doExecUrlEx(View view, String url) {
		if (url.startsWith("cmd://editinfo/")) {//编辑个人信息
			Intent intent=new Intent(this,EditInfoActivity.class);
			startActivity(intent);
			return true;
		}
		else if(url.startsWith("cmd://reset_pass/")){//修改密码
			UserApp.callAppURL(this, "act://" + ChangePasswordActivity.class.getName() + "/");
			return true;
		}
		else if(url.startsWith("cmd://about/")){//关于
			Intent intent=new Intent(this,AboutActivity.class);
			startActivity(intent);
			return true;
		}
		else if(url.startsWith("cmd://tab_")){//订单
			String tab=url.substring(10, url.length()-1);
			UserApp.callAppURL(this, "act://" + OrderActivity.class.getName() + "/?Type="+tab);
			return true;
		}
		else if(url.startsWith("cmd://message/")){//消息中心
			// Message and feedback clicks return true, so they are consumed without doing
			// anything.
			return true;
		}
		else if (url.startsWith("cmd://feedback/")) {//意见反馈
			return true;
		}
		else if (url.startsWith("cmd://setting/")) {//设置
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
			return true;
		}
		// Returning false tells the caller that this URL was not handled here.
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(portraitHelper!=null){
			portraitHelper.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A CHANGETX broadcast rebuilds the tag UI so that the views show fresh data.
			if(intent.getAction().equals("CHANGETX")){
				CtActEnvHelper.createCtTagUI(HKHDMineActivity.this, null,urlEvt);
			}
		}
	};
	public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("CHANGETX");
        //注册广播
        this.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
	@Override
	public void onCtUrlResult(String url, String result, Object param,View vi) {
		// After a logout the login URL is opened, and the base class still receives the result.
		if(url.contains("app://logout/")){
			UserApp.callAppURL(this, "app://login/");
		}
		super.onCtUrlResult(url, result, param, vi);
	}
	int olduserId =0;
	@Override
	protected void onResume() {
		super.onResume();

		// finish() does not return, so the checks below still run for a logged-out user.
		if(!UserApp.curApp().isLoggedIn()){
			String url=UserApp.curApp().getGParamValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL");
			UserApp.gotoURL(this, url);
			finish();
		}
		// A new user id also reloads the portrait through initView. Otherwise a changed
		// MYINFO_UPDATE stamp rebuilds only the tag UI.
		if(olduserId != UserApp.curApp().getBaUserId()){
			CtActEnvHelper.createCtTagUI(this, null,urlEvt);
			olduserId=UserApp.curApp().getBaUserId();
			initView();
		}
		else if(!update.equals(UserApp.curApp().getGParamValue("MYINFO_UPDATE"))){
			CtActEnvHelper.createCtTagUI(this, null,urlEvt);
			update=UserApp.curApp().getGParamValue("MYINFO_UPDATE");
		}
		// Fetches the counts at once on each resume; the runnable then reschedules itself.
		handler.post(getNumTask);
	}

    private Handler handler = new Handler();

    Runnable getNumTask = new Runnable() {
		public void run() {
			getStatusNum();
			// Clearing the queue before re-posting leaves a single pending poll, even when
			// onResume has posted the task again.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(getNumTask, 180000);
		}
    };

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops polling while the screen is not visible.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Bridges tag-UI URL events to doExecUrlEx; the Activity argument is ignored.
	 */
	CtActEnvHelper.OnCtViewUrlExecEvent urlEvt=new CtActEnvHelper.OnCtViewUrlExecEvent() {
		public boolean doExecUrl(final Activity ctx,  View viewobj, String action) {
			return doExecUrlEx(viewobj, action);
		}
	};
}
