package com.lorrazo.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlParserIntf;
import com.lorrazo.common.image.ScreenshotTools;

import java.io.File;

public class ShareHelper {

	public static void shareMessage(Context context, String typpe, String msg){
	    shareMessage(context, typpe, msg, null);	
	}
	
	public static void shareMessage(Context context, String typpe, String msg, Object msgImage){
	    shareMessage(context, typpe, UserApp.getResString("ba_msg_share", "分享"), msg, msgImage);	
	}
	/**
	 * A blank msg falls back to the title, and if both are blank a toast is shown and nothing
	 * starts. EXTRA_TEXT still gets the original msg, which may be blank.
	 */
	public static void shareMessage(Context context, String typpe, String title, String msg, Object msgImage){
		String shareInfo = msg;
		if (shareInfo==null||shareInfo.trim().length()==0)
		   shareInfo = title;
	    if (shareInfo==null||shareInfo.trim().length()==0){
	       UserApp.showToast(UserApp.getResString("ba_share_no_data_to_share","没有可分享的内容"));
	       return;
	    }
		// When the app hook returns true it has taken over the share, so no intent is built.
		if (UserApp.curApp().onAppShareInfo(context, typpe, shareInfo, msgImage))
	    	return;
	    if (title==null || title.length()==0)
	    	title = UserApp.getResString("ba_msg_share","分享");

		Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
		shareintent.setType("text/plain");
		shareintent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareintent.putExtra(Intent.EXTRA_TEXT, msg);
		// Images are attached unless this global parameter is exactly "0". A missing parameter
		// defaults to "1".
		String prms = UserApp.curApp().getGParamValueDef("APP_SETTINGS.ENABLE_SHARE_IMAGES","1");
		Uri shareUri = null;
		if (msgImage == null || "0".equals(prms)){
		}
		else{
			Bitmap ImageBMP = null;
			if (msgImage instanceof Bitmap){
				ImageBMP = (Bitmap)msgImage;
			}
			else if (msgImage instanceof String){
				String impath = (String) msgImage;
				// The keywords only work when the context is an Activity. Any other string,
				// including a keyword with a non-Activity context, is used as a file path.
				if ("SCREENSHOT".equals(impath)&& (context instanceof Activity)){
					ImageBMP = ScreenshotTools.takeScreenShot((Activity)context);
				}
				else if ("APP_ICON".equals(impath)&& (context instanceof Activity)){
					ImageBMP = ScreenshotTools.getAppIcon((Activity)context);
				}
				else{
					shareUri = Uri.fromFile(new File(impath));
				}
			}
			if (ImageBMP != null){
				// The static counter makes each saved bitmap get a new name: shareimg.png on the
				// first call, then shareimg_2.png, shareimg_3.png and so on. The counter is never
				// reset here.
				shareImgCounter++;
				String fileSuf = shareImgCounter>1 ? "_"+Integer.toString(shareImgCounter) : "";
				String fileName =shareImgFileName+fileSuf+".png";
				String filePath = shareImgFilePath+"/"+fileName;
				ScreenshotTools.savePic(ImageBMP, shareImgFilePath, fileName);
				shareUri = Uri.fromFile(new File(filePath));
			}
		}
		// With an image URI the MIME type changes from text/plain to image/png.
		if (shareUri!=null) {
		   shareintent.putExtra(Intent.EXTRA_STREAM, shareUri);
		   shareintent.setType("image/png");
		}
		context.startActivity(Intent.createChooser(shareintent, UserApp.getResString("ba_share_choose_share_way","请选择分享方式")));
	}
	
	public static class AppShareUrlParser implements AppUrlParserIntf {

		@Override
		public boolean isMyUrl(String url) {
			if (url.startsWith(getUrlProtocol()))
				return true;
			return false;
		}

		@Override
		public boolean gotoUrl(Context ctx, String url) {
			if (!isMyUrl(url))
				return false;
			// The query parameters title, typpe, msg and image map onto the shareMessage
			// arguments, and typpe defaults to "share". The method returns true once the call is
			// made, even if shareMessage only shows the nothing-to-share toast.
			String title = NetUtil.getUrlParamValue(url, "title");
			String typpe = NetUtil.getUrlParamValue(url, "typpe");
			if (typpe==null || typpe.length()==0) typpe = "share"; 
			ShareHelper.shareMessage(ctx, typpe, title, NetUtil.getUrlParamValue(url, "msg"), NetUtil.getUrlParamValue(url, "image"));
			return true;
		}

		@Override
		public String getDescribe() {
			return "用于分享信息，可以自动截屏";
		}

		@Override
		public String getParserName() {
			return "AppShareUrlParser";
		}

		@Override
		public String getUrlProtocol() {
			return "app://share/";
		}

		@Override
		public String getSampleUrl() {
			return "app://share/?msg=分享信息&image=SCREENSHOT";
		}
		
	}
	
	/**
	 * 分享图片的临时保存目录
	 */
	public static String shareImgFilePath = UserApp.getAppTempFilePath()+"/bashareimg";
	/**
	 * The base name is combined with shareImgCounter to form each saved PNG name inside
	 * shareImgFilePath.
	 */
	public static String shareImgFileName = "shareimg";
	public static int shareImgCounter = 0;

	/**
	 * Uses the android.text ClipboardManager and its setText. A null or empty msg only shows a
	 * toast and leaves the clipboard unchanged.
	 */
	public static void copyMsgToClipboard(Context ctx, String typpe, String msg){
		if (msg==null||msg.length()==0){
			UserApp.showToast(UserApp.getResString("ba_share_no_data_to_copy","没有可复制的内容"));
			return;
		}
		ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(msg);
        UserApp.showToast(UserApp.getResString("ba_share_data_copied_to_clipbrd","已经复制内容到剪贴板"));
	}
}
