/*
 * Publishes chat messages. It reuses the base helper's parameters and adds the chat id; on success
 * it bumps the chat update counter, runs the base success step and fires a cmd URL event. It also
 * uploads a voice file and, in chat mode, posts it at once with its record time through its own
 * publish overload, which adds that time to the form and clears the draft after success.
 */
package com.lorrazo.weixun.wxpub.utils;

import android.app.Activity;
import android.net.Uri;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebUploader;

import java.util.HashMap;
import java.util.Map;

public class WxChatMsgPubHelper extends WxMsgPubHelper {
    /**
     * Sent as the chatId form field on every publish; it stays 0 unless the caller sets it.
     */
    public int chatId;

    public WxChatMsgPubHelper(Activity act) {
        super(act);
    }

	@Override
	public String getPostUrl() {
		return UserApp.getBaServerUrl() + "ctweixun.nx?action=newChatMsg";
	}
	
	@Override
	protected void getPostParamValues(final Map<String, Object> params) {
		super.getPostParamValues(params);
		params.put("chatId", TypeUtil.ObjToStr(chatId));
	}
		
	@Override
	protected void  doPubSuccess() {
    	UserApp.curApp().incDataUpdateCount("WXCHAT");
        super.doPubSuccess();
        if (theUrlEvt != null) theUrlEvt.doExecUrl(theAct, null, "cmd://doChatMsgPubbed/");
	}

	/**
	 * Accepts a file path String or a Uri; any other type starts no upload. Unlike the base
	 * upload, a success with no uploadEvt shows no toast.
	 */
	public void doUploadVoiceFileEx(Object uri, final int recordTime) {
		CtWebUploader loader = new CtWebUploader();
		CtDataLoader.OnCtDataEvent dataLoaded=new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				attachCount++;
				if (uploadEvt != null) uploadEvt.onDataLoaded(loader);
				// A finished upload is published at once only in chat mode; with contentType 4 the
				// text becomes the voice placeholder so the message has content.
				if (chatMode) {
					if (contentType==4) {
						content="[语音]";
					}
					doWeiXunPub(recordTime);
				}
			}

			@Override
			public void onDataError(String error) {
				if (uploadEvt != null) uploadEvt.onDataError(error);
				else UserApp.showToast("上传语音出错："+error);
			}

			@Override
			public void onDataCanceled() {
				if (uploadEvt != null) uploadEvt.onDataCanceled();
				else UserApp.showToast("上传语音操作中止");
			}

			@Override
			public void afterFetchData() {
				if (uploadEvt != null) uploadEvt.afterFetchData();
			}

		};
		String uploadUrl = UserApp.getBaServerUrl()
				+ "attachManager.nx?action=upload&command=init_upload&sessionId="
				+ attachSessionId +
				"&useInAjax=1";
		if (uri instanceof String)
			loader.init(theAct,dataLoaded,uploadUrl,null,(String)uri);
		else if (uri instanceof Uri)
			loader.initUri(theAct,dataLoaded,uploadUrl,null,(Uri)uri);
	}

	public void doWeiXunPub(final int recordTime) {
		CtUrlDataLoader loader = new CtUrlDataLoader();
		loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {

			@Override
			public void onDataLoaded(CtDataLoader loader) {
				if (pubEvt != null)
					pubEvt.onDataLoaded(loader);
				doResetPub();
				doPubSuccess();
			}

			// Errors are only toasted here and pubEvt is not told of them; the server's code -1
			// message becomes a notice that the user has been muted.
			@Override
			public void onDataError(String error) {
				if ("请求执行失败：错误代码-1".equals(error))
					UserApp.showToast("对不起，您被禁言了！");
				else
					UserApp.showToast(error);
			}

			@Override
			public void onDataCanceled() {
				if (pubEvt != null)
					pubEvt.onDataCanceled();
				else
					UserApp.showToast("发布操作中止");
			}

			@Override
			public void afterFetchData() {
				if (pubEvt != null)
					pubEvt.afterFetchData();
			}
		});

		loader.custDataUrl = getPostUrl();
		Map<String,Object> params=new HashMap<String,Object>();
		getPostParamValues(params);
		params.put("recordTime", recordTime);

		params.put("tk", Long.toString(System.currentTimeMillis()));
		params.put("type", "101");
		params.put("apptype", UserApp.curApp().getAppType());
		loader.postParams = params;

		loader.init(theAct, 1);
		loader.loadData();
	}
	
	/**
	 * A private copy of the base reset, because the base one is private and this class's publish
	 * path cannot reach it; a new attach session id makes the next upload start fresh.
	 */
	private void doResetPub() {
		title=null;
		content=null;
		contentType=0;
		attachCount=0;
		attachSessionId=TypeUtil.genCtGuid();
		this.res.clear();
		locAddr = null;
		locX=0d;
		locY=0d;
	}
}
