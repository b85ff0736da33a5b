/*
 * Sets up an activity's title bar and city-switch button, and supplies static helpers for the soft
 * keyboard, lifecycle forwarding and ListView sizing. initAct builds a helper and runs init, which
 * runs the inherited init before initTitleBar looks views up through the stored activity theAct.
 * The title-bar fields filled there are state shared with enableSwitchCity and disableSwitchCity,
 * which act on more_city and so expect initTitleBar to have run first. The static lifecycle and
 * event methods pass their arguments straight to the current UserApp.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.util.helpers.CtBaseActivityHelper;
import com.lorrazo.common.R;

public class BaseActivityHelper extends CtBaseActivityHelper {

	public RelativeLayout switch_city;
	public RelativeLayout weather_layout;
	public View left_layout;
	public View right_layout;
	public ImageView left_img;
	public TextView left_text;
	public TextView title_view;
	public RelativeLayout middle_Relative;
	public ImageView right_img;
	public TextView right_text;
	public ImageView more_city;

	public static void initAct(Activity theAct) {
		BaseActivityHelper helper = new BaseActivityHelper();
		helper.init(theAct);
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		// Nothing is hidden when no view has focus, because the View overload needs a view to take
		// the window token from.
		if (activity.getCurrentFocus() != null) {
			hideKeyboard(activity.getCurrentFocus());
		}
	}

	public static void hideKeyboard(View v) {
		InputMethodManager inputManger = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides only while the input method reports itself active; the flag 0 adds no extra hide
		// conditions.
		if (inputManger.isActive()) {
			inputManger.hideSoftInputFromWindow(v.getApplicationWindowToken(),
					0);
		}
	}

	public static void showKeyboard(View v) {
		InputMethodManager inputManger = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The show flag is 0 and HIDE_NOT_ALWAYS is the flag used when the toggle hides.
		inputManger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void init(final Activity act) {
		super.init(act);
		// initTitleBar reads theAct, so it has to run after the inherited init.
		initTitleBar();
	}

	@Override
	public void initTitleBar() {
		left_layout = theAct.findViewById(R.id.left_layout);
		// Only left_layout is null-checked; the other fields simply stay null when the layout
		// lacks their view.
		if (left_layout != null) {
			left_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					theAct.finish();
				}
			});
		}
		left_img = (ImageView) theAct.findViewById(AppUrlManager
				.getAndroidResourceIdOfURL("res://id/left_img"));
		left_text = (TextView) theAct.findViewById(AppUrlManager
				.getAndroidResourceIdOfURL("res://id/left_text"));
		right_layout = (RelativeLayout) theAct.findViewById(R.id.right_layout);
		right_img = (ImageView) theAct.findViewById(R.id.right_img);
		right_text = (TextView) theAct.findViewById(AppUrlManager
				.getAndroidResourceIdOfURL("res://id/right_text"));
		title_view = (TextView) theAct.findViewById(R.id.middle_title);
		// Uses the same switch_city_layout id that enableSwitchCity reads into switch_city.
		middle_Relative = (RelativeLayout) theAct
				.findViewById(R.id.switch_city_layout);
		more_city = (ImageView) theAct.findViewById(R.id.more_city);
	}

	/**
	 * 设置是否显示切换城市功能
	 * @param activity
	 * 与服务端的城市切换设置相关联,主要，如果城市切换关闭，此Layout按钮不显示
	 */
	public void enableSwitchCity(final Activity activity) {
		switch_city = (RelativeLayout) activity
				.findViewById(R.id.switch_city_layout);
		if (switch_city != null) {
			// The global setting goes through TypeUtil.ObjectToInt; only the value 1 wires the
			// click and shows more_city, and any other value leaves the button as it is.
			int autoSwitchCityFlag = TypeUtil.ObjectToInt(UserApp.curApp().getGParamValue("APP_SETTINGS.AUTO_SWITCH_CITY"));
			//autoSwitchCityFlag==1表示打开
			if (autoSwitchCityFlag==1) {
				switch_city.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUrlManager.gotoURL(activity, v, "act://switchcity/?actRequestCode=0" );
					}
				});
				// more_city is filled by initTitleBar, so if that has not run the indicator stays
				// hidden.
				if(more_city != null){
					more_city.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void disableSwitchCity(final Activity activity) {
		// Only the indicator is hidden; a click listener set by enableSwitchCity stays attached.
		if(more_city != null){
			more_city.setVisibility(View.GONE);
		}
	}

	public static void onResume(Activity act) {
    	UserApp.curApp().onActResume(act);
	}

	public static void onPause(Activity act) {
    	UserApp.curApp().onActPause(act);
	}

	public static void onStop(Activity act) {
    	UserApp.curApp().onActStop(act);
	}

	public static void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
    	UserApp.curApp().onActivityResult(act, requestCode, resultCode, data);
	}

	public static void onEvent(Context ctx,String evtId, String evtParams,
			int nEvtValue) {
    	UserApp.curApp().onAppEvent(ctx,evtId, evtParams, nEvtValue);
	}
	
	/**
	 * 动态添加ListView子View,手动计算高度用的
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
	    // 获取ListView对应的Adapter   
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {   
	        return;   
	    }   
	    int totalHeight = 0;   
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
	        // Passing null as the convert view asks the adapter for a new item view, which is then
	        // measured outside the list.
	        View listItem = listAdapter.getView(i, null, listView);   
	        listItem.measure(0, 0); // 计算子项View 的宽高   
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
	    }   
	    
	    ViewGroup.LayoutParams params = listView.getLayoutParams();   
	    // For 3 items of 40 px each and a 2 px divider, the height is 120 + 2 × 2 = 124, since
	    // dividers sit only between items.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
	    // listView.getDividerHeight()获取子项间分隔符占用的高度   
	    // params.height最后得到整个ListView完整显示需要的高度   
	    listView.setLayoutParams(params);   
	}   
}
