/*
 * Publishes a forum post through the shared helper's request flow, aimed at the forum endpoint. On
 * success it bumps the forum's update counters, shows a toast and closes the hosting activity with
 * RESULT_OK. A static helper shows a success dialog that closes itself and then the activity.
 */
package com.lorrazo.weixun.wxpub.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

public class WxBbsMsgPubHelper extends WxMsgPubHelper
{
    /**
     * Static, so it holds the activity passed to whichever instance was built most recently.
     */
    static Activity activity;

    public WxBbsMsgPubHelper(Activity theAct) {
        super(theAct);
        activity = theAct;
    }

	@Override
	public String getPostUrl() {
		return UserApp.getBaServerUrl() + "ctweixun.nx?action=newBbsMsg";
	}
	
	@Override
	protected void getPostParamValues(Map<String, Object> params) {
		super.getPostParamValues(params);
	}
	/**
	 * Replaces the base success step rather than extending it, so any pubSuccessListener is not
	 * called; the activity is finished here instead.
	 */
	@Override
	public void doPubSuccess() {
    	UserApp.curApp().incDataUpdateCount("WXBBS");
        UserApp.curApp().incDataUpdateCount("WXBBS_" + UserApp.curApp().getBaUserId());
		UserApp.showToast("发布成功") ;

        theAct.setResult(Activity.RESULT_OK);
        theAct.finish();
	}



    public static void showMessageEx(final Context context) {
        final Activity act = ((Activity) context);
        final AlertDialog dialog = UserApp.createAlertDlgBuilder(context).setMessage("发布成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        }).create();

        UserApp.showDialog(dialog);

        // Posted to the content view so the dialog closes after 1500 ms if the user has not tapped
        // the button; either way, dismissal runs the listener below, which finishes the activity.
        act.findViewById(android.R.id.content).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog.isShowing()) dialog.dismiss();
            }
        }, 1500);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (act != null && !act.isFinishing()) act.finish();
            }
        });
    }
	

}
