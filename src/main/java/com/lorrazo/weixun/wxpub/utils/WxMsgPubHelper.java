/*
 * Holds the draft of one message (title, content, attachments, location) and sends it to the
 * server. Attachments are uploaded first under attachSessionId, and the publish request sends that
 * same id so the server can link them. After a successful publish the fields are cleared and a new
 * session id is made. Subclasses change the target by overriding getPostUrl, getPostParamValues
 * and doPubSuccess. In chatMode, each finished upload or location fix is published at once instead
 * of waiting for the caller. Results go to the optional pubEvt and uploadEvt callbacks, with
 * toasts or dialogs used when those are absent.
 */
package com.lorrazo.weixun.wxpub.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebFileLoader;
import com.lorrazo.ba.ctact.CtWebUploader;
import com.lorrazo.ba.util.helpers.CtLocHelper;
import com.lorrazo.weixun.utils.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxMsgPubHelper {
    public boolean chatMode = false;
    public int groupId = 0;
	/**
	 * Sent as contentType; the values 2 and 4 also choose the placeholder text set after an upload
	 * in chat mode.
	 */
	public int contentType = 0;
    /**
     * Counts successful uploads in the current session; isEmpty treats any count above 0 as
     * content.
     */
    public int attachCount = 0;
    public int itemPID = 0;
    public int itemRLID = 0;
    public String title;
    public String content;
    public String clicklink;
    public String imgurl;
    /**
     * Server-side id that groups uploaded attachments; it is created in the constructor and
     * renewed after each successful publish.
     */
    public String attachSessionId;
    /**
     * Cleared on reset; nothing else in this class reads or fills it.
     */
    public List<Map<String,Object>> res = new ArrayList<Map<String,Object>>();
    public String  locAddr;
    /**
     * Longitude and latitude, sent only when locAddr is non-empty.
     */
    public double locX,locY;

    public static final int FILE_SELECT_CODE = 10001;
	public static final int FILE_SELECT_CODE_KIKAT = 10002;
	/**
	 * startUploadPhoto writes photos here before uploading them.
	 */
	public static String imgCachePath = CtWebFileLoader.cacheFilePath
			+ "/img_upload_cache/";

    public CtActEnvHelper.OnCtViewUrlExecEvent theUrlEvt;
    public CtDataLoader.OnCtDataEvent pubEvt, uploadEvt;
    public String bbsType;
    public Activity theAct;

    /**
     * Called from doPubSuccess after a publish, unless a subclass overrides that step without
     * calling super.
     */
    public pubSuccessListener pubSuccessListener;

    public WxMsgPubHelper(Activity theAct) {
    	this.theAct = theAct;
    	attachSessionId = TypeUtil.genCtGuid();
    }

    public void setPubSuccessListener(pubSuccessListener pubSuccessListener) {
        this.pubSuccessListener = pubSuccessListener;
    }

    /**
     * True only when every part is missing: title, content and locAddr are null or empty and no
     * uploads are counted. For example, a draft with only one uploaded picture is not empty.
     */
    public boolean isEmpty() {
        return (title == null || title.length() <= 0)
                && (content == null || content.length() <= 0)
                && (locAddr == null || locAddr.length() <= 0)
                && (attachCount <= 0);
    }

    /**
     * Runs after a successful publish so the next message starts blank; the new session id keeps
     * earlier attachments out of the next post.
     */
    private void doResetPub() {
        // 重置发布
        title = null;
        content = null;
        contentType = 0;
        attachCount = 0;
        attachSessionId = TypeUtil.genCtGuid();
        this.res.clear();
        locAddr = null;
        locX = 0d;
        locY = 0d;
    }

	public void doUploadFile(String fileName) {
		doUploadFileEx(fileName);
	}
	public void doUploadUri(Uri uri) {
		doUploadFileEx(uri);
	}

	/**
	 * Takes a path String or a Uri; any other type is ignored without error. The upload URL
	 * carries attachSessionId, so the file joins the current draft.
	 */
	protected void doUploadFileEx(Object fileItem) {
		CtWebUploader loader = new CtWebUploader();
		CtDataLoader.OnCtDataEvent dataLoaded=new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				attachCount++;
				if (uploadEvt != null) uploadEvt.onDataLoaded(loader);
				else UserApp.showToast("上传文件成功");
				// In chat mode each upload is sent as its own message, with a text placeholder for
				// picture (2) or voice (4) content.
				if (chatMode) {
					if (contentType == 2) content = "[图片]";
					if (contentType == 4) content = "[语音]";
					doWeiXunPub();
				}
			}

			@Override
			public void onDataError(String error) {
				if (uploadEvt != null) uploadEvt.onDataError(error);
				else UserApp.showToast("上传文件出错："+error);
			}

			@Override
			public void onDataCanceled() {
				if (uploadEvt != null) uploadEvt.onDataCanceled();
				else UserApp.showToast("上传文件操作中止");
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
		if (fileItem instanceof String)
			loader.init(theAct,dataLoaded,uploadUrl,null,(String)fileItem);
		else if (fileItem instanceof Uri)
			loader.initUri(theAct,dataLoaded,uploadUrl,null,(Uri)fileItem);
	}

    public Activity getActivity(){
        return this.theAct;
    }

	public void startUploadPhoto(Bitmap bitmap) {
		// Names the file by the current time in milliseconds, so calls made in different
		// milliseconds get distinct names.
		String fileName = Long.toString(System.currentTimeMillis()) + ".jpg";
		String filePath = imgCachePath + fileName;
		if (this.checkAppSDPath())
			ImageUtils.saveBitmapToJpeg(bitmap, filePath);
		doUploadFile(filePath);
	}

	/**
	 * Creates the cache folder if it does not exist and reports whether it can be written.
	 */
	private boolean checkAppSDPath() {
		File imgCacheDir = new File(imgCachePath);
		if (!imgCacheDir.exists())
			imgCacheDir.mkdirs();
		if (!imgCacheDir.canWrite()) {
			return false;
		}

		return true;
	}

    public void getMyPosition() {
        final CtLocHelper helper = UserApp.curApp().createCtLocHelper();
        helper.reqCoordType = 1;
        helper.convertAddress = 1;
        CtLocHelper.OnLocationFoundEvent locFoundEvt = new CtLocHelper.OnLocationFoundEvent() {

            @Override
            public void onLocationFound(double locX, double locY,
                                        String locAddress, String regionInfo) {
                // Fixes with either coordinate below 1, such as (0, 0), are dropped and leave the
                // stored location unchanged.
                if (locX < 1 || locY < 1) {
                    return;
                }

                WxMsgPubHelper.this.locAddr = locAddress;
                WxMsgPubHelper.this.locX = locX;
                WxMsgPubHelper.this.locY = locY;

                // Shows the address in the activity's tvMyPos view; in chat mode the location is
                // then sent at once as its own message.
                CtActEnvHelper.setViewValue(theAct, "tvMyPos", locAddr);
                if (chatMode) {
                    content = "[位置]" + locAddr;
                    doWeiXunPub();
                }
            }

            @Override
            public void onError(String error) {
                UserApp.showMessage(theAct, "定位出错", error);
            }

            @Override
            public void onCanceled() {
                UserApp.showToast("定位操作取消");
            }
        };
        helper.init(theAct, locFoundEvt, true);
    }

    /**
     * Parameters come from getPostParamValues first, so a subclass adds its own fields; the fixed
     * fields are added afterwards and replace any keys with the same names.
     */
    public void doWeiXunPub()
    {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                // The reset runs before doPubSuccess, so success handlers see the cleared draft
                // and the fresh session id.
                if (pubEvt != null) pubEvt.onDataLoaded(loader);
                doResetPub();
                doPubSuccess();
            }

            @Override
            public void onDataError(String error) {
                // The server's code -1 failure gets a toast saying the user has been muted; other
                // errors open a dialog, and pubEvt is not told of errors.
                if ("请求执行失败：错误代码-1".equals(error))
                    UserApp.showToast("对不起，您被禁言了！");
                else
                    UserApp.showMessage(theAct, "错误", error);
            }

            @Override
            public void onDataCanceled() {
                if (pubEvt != null) pubEvt.onDataCanceled();
                else UserApp.showToast("发布操作中止");
            }

            @Override
            public void afterFetchData() {
                if (pubEvt != null) pubEvt.afterFetchData();
            }
        });

        loader.custDataUrl = getPostUrl();
        Map<String,Object> params=new HashMap<String,Object>();
        getPostParamValues(params);

        params.put("tk", Long.toString(System.currentTimeMillis()));
        params.put("type", "101");
        params.put("apptype", UserApp.curApp().getAppType());
        params.put("clicklink",clicklink);
        params.put("imgurl",this.imgurl);
        loader.postParams =params;

        loader.init(theAct, 1);
        loader.loadData();

    }

    /**
     * Sends to a separate endpoint, taking title, content and class id from the arguments rather
     * than the fields. It still passes attachSessionId, so files uploaded earlier go with it, and
     * success clears the draft as a normal publish does.
     */
    public void doExtendedOPub(String title, String content,String classId)
    {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (pubEvt != null) pubEvt.onDataLoaded(loader);
                doResetPub();
                doPubSuccess();
            }

            @Override
            public void onDataError(String error) {
                // Errors go to pubEvt and also to doPubFailed, so the user sees a dialog in both
                // cases.
                if (pubEvt != null) pubEvt.onDataError(error);
                doPubFailed(error);
            }

            @Override
            public void onDataCanceled() {
                if (pubEvt != null) pubEvt.onDataCanceled();
                else UserApp.showToast("发布操作中止");
            }

            @Override
            public void afterFetchData() {
                if (pubEvt != null) pubEvt.afterFetchData();
            }
        });

        loader.custDataUrl = UserApp.getBaServerUrl()
				+ "ctuser.nx?action=sendExpandHomeWork";

        Map<String,Object> params=new HashMap<String,Object>();
        params.put("title", title);
        params.put("content", content);
        params.put("userId", ""+UserApp.curApp().getBaUserId());
        params.put("classId", classId);
        params.put("attachSessionId", this.attachSessionId);
        loader.postParams = params;
        loader.init(theAct, 1);
        loader.loadData();

    }

    /**
     * Asks the server to delete one attachment by session and id; only success is reported, and
     * errors and cancels are dropped.
     */
    public void doDeleteFile(String sessionId,String id) {
        String utf8_2_iso=null;
        try {// 把中文标签的UTF-8字节按ISO-8859-1重新解释
            utf8_2_iso=new String("消息附件".getBytes("utf-8"),"iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (uploadEvt != null) uploadEvt.onDataLoaded(loader);
                else UserApp.showToast("删除成功");
            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String error) {

            }
        });

        loader.custDataUrl = UserApp.getBaServerUrl()
                + "attachManager.nx?action=upload";

        Map<String,Object> params=new HashMap<String,Object>();
        params.put("owner","-1");
        params.put("viewStyle","vsDetail");
        params.put("noCreateDir","1");
        params.put("tab","WX_"+utf8_2_iso);
        params.put("command","deleteFile");
        params.put("viewStyle","vsDetail");
        params.put("sessionId",sessionId);
        params.put("id",id);
        params.put("t","1436258410432");
        loader.postParams = params;

        loader.init(theAct, 1);
        loader.loadData();
    }

    protected void doPubFailed(String error) {
        UserApp.showMessage(theAct,"发布出错",error);
    }

    /**
     * The base step only notifies the listener; subclasses override it to update counters or close
     * the screen.
     */
    protected void doPubSuccess() {
        if (pubSuccessListener != null)
            pubSuccessListener.doSuccess();
    }

	public String getPostUrl() {
		return UserApp.getBaServerUrl() + "ctweixun.nx?action=post";
	}
	
	/**
	 * Fills the fields shared by every publish; devInfo and appInfo each join three values with
	 * "::". Optional keys are added only when set: bbsType when non-null, PID and RLID when above
	 * 0, and the address with its coordinates when locAddr is non-empty.
	 */
	protected void getPostParamValues(Map<String,Object> params) {
		params.put("userId", TypeUtil.ObjToStr(UserApp.curApp().getBaUserId()));
		params.put("devInfo", UserApp.curApp().getDeviceType() + "::" + UserApp.curApp().getDeviceId_2() + "::" +UserApp.curApp().getDeviceInfo());
		params.put("appInfo", UserApp.getAppType() + "::" + UserApp.getAppPkgName() + "::" + UserApp.getAppSysVer());
		params.put("title", title);
		params.put("content", content);
		params.put("contentType", contentType);
        params.put("groupId", groupId);
        if (bbsType != null)
            params.put("bbsType", bbsType);
		params.put("attachSessionId", attachSessionId);

        if(itemPID>0){
            params.put("PID",itemPID);
        }
        if(itemRLID>0){
            params.put("RLID",itemRLID);
        }
		if (locAddr != null && locAddr.length() > 0) {
			params.put("address", locAddr);
			params.put("longitude", locX);
			params.put("latitude", locY);
		}
	}

    /**
     * Lets a screen react to a finished publish without subclassing.
     */
    public interface pubSuccessListener {
        void doSuccess();
    }
}
