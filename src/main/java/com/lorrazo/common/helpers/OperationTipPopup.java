/*
 * Shows a one-time, full-screen tip popup when a registered activity resumes. Entries are
 * registered by activity class name with a layout name, tip version and auto-hide delay.
 * doActResume checks an in-memory flag and the version stored in shared preferences, then saves
 * the new version. Shortly after, the layout is inflated into a PopupWindow that hides on tap or
 * after the delay.
 */
package com.lorrazo.common.helpers;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

import java.util.HashMap;
import java.util.Map;

public class OperationTipPopup {
	public static Map<String, OperationTipInfo> operTipInfoList = new HashMap<String, OperationTipInfo>();
	/**
	 * actName must equal the activity's getClass().getName() to match in doActResume; registering
	 * again replaces the entry and resets its shown flag.
	 */
	public static void registerActOperationTip(String actName, String layoutCtName, String operTipVersion, int showDelay) {
		OperationTipInfo operTipInfo = new OperationTipInfo();
		operTipInfo.tipKey = actName;
		operTipInfo.layoutName = layoutCtName;
		operTipInfo.version = operTipVersion;
		operTipInfo.showDelay = showDelay;
		operTipInfoList.put(actName, operTipInfo);
	}

	public static void doActResume(Activity act) {
		UserApp.LogD("act resume: " + act.getClass().getName());
		
		final OperationTipInfo operTipInfo = operTipInfoList.get(act.getClass().getName());
		if (operTipInfo==null) return;
		// The flag limits the check to once per process per entry. The stored version limits
		// showing to once per version across runs. The version is saved before showing, so a popup
		// that then fails is not retried for that version.
		if (operTipInfo.popupShown)  return;
		operTipInfo.popupShown = true;
		String tipKey = "OPERATION_TIP_POPUPED_VERSION." + operTipInfo.tipKey;
		String oldTipVersion = UserApp.curApp().getSharePrefParamValue("APP_CONFIG." + tipKey, null);
		if (oldTipVersion!=null && oldTipVersion.equals(operTipInfo.version)) return;
		UserApp.curApp().setSharePrefParamValue("APP_CONFIG." + tipKey, operTipInfo.version);
		final Activity activity = act;
		showOperationTipPopup(activity, operTipInfo);
	}
	
	public static class OperationTipInfo {
		String tipKey;
		String layoutName;
		String version;
		int showDelay;
		boolean popupShown = false;
	}
	
	private static void showOperationTipPopup(final Activity act, final OperationTipInfo tipInfo) {
		final View view = act.findViewById(android.R.id.content);
		if (view==null) return;
		// Waits 200 ms and gives up if the activity is finishing or the content view has no window
		// token. A layout name with no resource id shows nothing.
		view.postDelayed(new Runnable() {
			@Override public void run() {
				if (act.isFinishing() || view.getWindowToken() == null) return;
				int resId = AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + tipInfo.layoutName);
				if (resId <= 0) {
					return;
				}
				LayoutInflater inflater = act.getLayoutInflater();
				final View popupView = inflater.inflate(resId, null);
				doOperationTipPopup(act, view, popupView, tipInfo.showDelay);
			}
		}, 200);
	}
	public static void doOperationTipPopup(final Activity act, View view, final View popupView, final int showDelay) {
		final PopupWindow popupWindow = new PopupWindow(popupView, 
        		LayoutParams.FILL_PARENT, 
        		LayoutParams.FILL_PARENT);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, 0);
        popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override public void onDismiss() { } 
			});
		popupView .setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				try {
					if (act.isFinishing()) return;
					if (popupWindow.isShowing()) {
	        			UserApp.hidePopupWindow(popupWindow);
	        			return;
	        		}
				} catch (Throwable e) { e.printStackTrace(); }
		}});
		// A showDelay of zero or less keeps the popup open until it is tapped.
		if (showDelay > 0)
		    popupView.postDelayed(new Runnable() {
			@Override public void run() {
				try {
					if (act.isFinishing()) return;
					if (popupWindow.isShowing()) {
	        			UserApp.hidePopupWindow(popupWindow);
	        			return;
	        		}
				} catch (Throwable e) { e.printStackTrace(); }
		}}, showDelay);
	}
}
