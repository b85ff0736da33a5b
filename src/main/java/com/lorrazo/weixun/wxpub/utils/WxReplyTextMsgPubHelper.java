/*
 * Publishes a reply through the forum post endpoint with the base parameters. On success it bumps
 * the forum counters, runs the base success step so the listener fires, then fires a cmd URL
 * event.
 */
package com.lorrazo.weixun.wxpub.utils;

import android.app.Activity;

import com.lorrazo.ba.ct.UserApp;

import java.util.Map;

public class WxReplyTextMsgPubHelper extends WxMsgPubHelper
{
	public WxReplyTextMsgPubHelper(Activity act) {
		super(act);
	}

	@Override
	public String getPostUrl() {
		return UserApp.getBaServerUrl() + "ctweixun.nx?action=newBbsMsg";
	}

	@Override
	protected void getPostParamValues(Map<String, Object> params) {
		super.getPostParamValues(params);
	}
	@Override
	protected void doPubSuccess() {
    	UserApp.curApp().incDataUpdateCount("WXBBS");
        UserApp.curApp().incDataUpdateCount("WXBBS_" + UserApp.curApp().getBaUserId());
		super.doPubSuccess();
        if (theUrlEvt != null) theUrlEvt.doExecUrl(theAct, null, "cmd://doReplyMsgPubbed/");
	}

}
