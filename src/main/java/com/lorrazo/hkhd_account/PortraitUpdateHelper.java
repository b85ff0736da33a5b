/*
 * Lets the user replace a portrait image by taking a photo or picking one from the gallery,
 * cropping it to a square, showing it, saving it as a JPEG and uploading it to the server.
 * showSelectDialog starts the camera or gallery with a request code, and the results arrive at
 * theAct, which passes them to onActivityResult. A capture or gallery result is sent to the crop
 * activity, and the crop result is put into the userPatrat view, written to a file and handed to
 * doUploadPortrait. When the upload's fetch finishes, doCommitUploadPortrait asks the server to
 * attach the uploaded file to a user. portraitFn and attachSessionId are shared between these
 * steps, so each step depends on the one before it having set them.
 */
package com.lorrazo.hkhd_account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.ba.ctact.CtWebUploader;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.lorrazo.ba.util.CtRuntimeException;

import java.io.File;
import java.io.FileOutputStream;

public class PortraitUpdateHelper {
	/**
	 * Request codes for the three activities started here; onActivityResult uses them to tell
	 * which step has returned.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO =10002;
	public static final int PHOTO_REQUEST_GALLERY =10003;
	public static final int PHOTO_REQUEST_CROP =10004;

	private Activity theAct;
	private CtDataLoader ctDataLoader;
	
	/**
	 * Set by showSelectDialog before the camera or gallery opens. The camera writes its photo to
	 * this path, and the crop output and saved JPEG names are also built from it.
	 */
	private String portraitFn;
	/**
	 * A new GUID is made for each upload, and doCommitUploadPortrait sends the current value, so
	 * the commit refers to the most recent upload.
	 */
	private String attachSessionId="";
	
	public PortraitUpdateHelper(Activity theAct,CtDataLoader ctDataLoader)
	{
		this.theAct=theAct;
		this.ctDataLoader=ctDataLoader;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled camera or crop, are ignored.
		if (resultCode== Activity.RESULT_OK) {
			switch(requestCode)
			{
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera was told to write to portraitFn through EXTRA_OUTPUT, so the crop
				// starts only if that file now exists.
				File temp = new File(portraitFn);
				if (temp.exists())
					startPhotoZoom(Uri.fromFile(temp), 150);
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null) 
					startPhotoZoom(data.getData(), 150);
				break;
			case PHOTO_REQUEST_CROP:
				if (data != null) {
					try {
						// The crop activity returns the bitmap itself under "data" because
						// startPhotoZoom sets return-data to true.
						Bitmap bmp = data.getExtras().getParcelable("data");
						ImageView civ=(ImageView)theAct.findViewById(R.id.userPatrat);
						civ.setImageBitmap(bmp);
						// The bitmap is saved first because the upload takes a file name. Any
						// failure in these steps is reported to the app and shown as a toast.
						doUploadPortrait(saveBitmapToJpeg(bmp));
					} catch (Exception e) {
						UserApp.curApp().onAppException(e);
						UserApp.showToast("上传头像出错："+e.getMessage());
					}
				}
				break;
			}
		}
	}
	
	public void showSelectDialog()
	{
		// Item 0 opens the camera and item 1 the gallery, in the same order as the switch below.
		String[] items= new String[]{"拍照","相册"};
		android.app.AlertDialog.Builder b=UserApp.createAlertDlgBuilder(theAct);
		b.setTitle("选择获取图片方式");
		b.setItems(items, new android.content.DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
				Intent intent;
				switch(which)
				{
				case 0:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The chosen path is kept in portraitFn so onActivityResult can find the
					// captured photo.
					portraitFn=TypeUtil.getUnusedFileName(UserApp.getAppTempFilePath()+"/cap2_photo.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(portraitFn)));
					theAct.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
					break;
				case 1:
					intent = new Intent(Intent.ACTION_PICK, null);
					portraitFn=TypeUtil.getUnusedFileName(UserApp.getAppTempFilePath()+"/cap1_photo.jpg");
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(portraitFn)));

					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					theAct.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					break;
				
				}
			}
		});
		UserApp.showDialog(b.create());
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to max by max pixels. With max
	 * 150 the result is 150×150.
	 */
	private void startPhotoZoom(Uri u, int max) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(u, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例aspectX: 长宽比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", max);
		intent.putExtra("outputY", max);
		intent.putExtra("scale", true);
		// The output URI is a separate temporary file, so the source image is left untouched.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TypeUtil.getUnusedFileName(portraitFn))));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		theAct.startActivityForResult(intent, PHOTO_REQUEST_CROP);
	}
	/**
	 * Writes the bitmap as a JPEG at quality 90 to a file name derived from portraitFn and returns
	 * that path for uploading.
	 */
	public String saveBitmapToJpeg(Bitmap bitmap) throws Exception
	{
		String fn=TypeUtil.getUnusedFileName(portraitFn);
		File file=new File(fn);
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.flush();
		fos.close();
		return fn;
	}	
	/**
	 * Uploads the file to the current user's portrait. A new session id goes into the init_upload
	 * URL, afterFetchData commits with jrId 0, which means the current user, and a successful load
	 * broadcasts "CHANGETX" so other screens can refresh.
	 */
	private void doUploadPortrait(String fname)
	{
		attachSessionId=TypeUtil.genCtGuid();
		CtWebUploader upl=new CtWebUploader();
		CtDataLoader.OnCtDataEvent evt=new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				UserApp.showToast("成功修改了头像");
				Intent intent = new Intent("CHANGETX");
	        	theAct.sendBroadcast(intent);
			}
			
			@Override
			public void onDataError(String errorMsg) {
				UserApp.showToast("上传头像出错："+errorMsg);
			}
			
			@Override
			public void onDataCanceled() {
				UserApp.showToast("上传头像操作中止");
			}
			@Override
			public void afterFetchData() {
				doCommitUploadPortrait(0);
			}
		};
		String sessionIdName="sessionId";
		String cmd="action=upload&command=init_upload";
		// For example, the result is the base URL +
		// "attachManager.nx?action=upload&command=init_upload&sessionId=<guid>&useInAjax=1".
		String urlFull=UserApp.getBaServerUrl()+"attachManager.nx?"+cmd+"&"+sessionIdName+"="+attachSessionId+"&useInAjax=1";
		upl.init(theAct, evt, urlFull,null,  fname);
	}
	/**
	 * Same upload flow for the user given by jrId. On success it records the current time under
	 * MYINFO_UPDATE, shows a toast and closes the activity.
	 */
	public void doUploadPortrait(String fname,final int jrId){
		attachSessionId=TypeUtil.genCtGuid();
		CtWebUploader upl=new CtWebUploader();
		CtDataLoader.OnCtDataEvent evt=new CtDataLoader.OnCtDataEvent() {
			@Override
			public void onDataLoaded(CtDataLoader loader) {
				UserApp.curApp().setGParamValue("MYINFO_UPDATE", System.currentTimeMillis());
				UserApp.showToast("添加成员成功！");
				theAct.finish();
			}

			@Override
			public void onDataError(String errorMsg) {
				UserApp.showToast("上传头像出错："+errorMsg);
			}

			@Override
			public void onDataCanceled() {
				UserApp.showToast("上传头像操作中止");
			}
			@Override
			public void afterFetchData() {
				doCommitUploadPortrait(jrId);
			}
		};
		String sessionIdName="sessionId";
		String cmd="action=upload&command=init_upload";
		String urlFull=UserApp.getBaServerUrl()+"attachManager.nx?"+cmd+"&"+sessionIdName+"="+attachSessionId+"&useInAjax=1";
		upl.init(theAct, evt, urlFull,null,  fname);
	}
	/**
	 * Tells the server to link the attachment session to a user. The loader runs without an async
	 * task or progress display. An error is rethrown as CtRuntimeException and a cancel as
	 * CtRuntimeCancelException. On success, the cached image under the key from
	 * "Portrait_1_${USERID}" is removed so the new portrait is fetched again.
	 */
	protected void doCommitUploadPortrait(final int jrId) {
		CtUrlDataLoader dl=new CtUrlDataLoader();
		dl.setCtDataEvt(new CtDataLoader.OnCtDataEvent(){
			public void afterFetchData(){}
			public void onDataLoaded(CtDataLoader loader){
					CtWebImageLoader.removeImageCacheByKey(ctDataLoader.checkSpecValue("Portrait_1_${USERID}"));
			}
			public void onDataError(String errorMsg)
			{
					throw(new CtRuntimeException(errorMsg));
			}
			public void onDataCanceled(){throw(new CtRuntimeCancelException());}
		});
		dl.custDataUrl=UserApp.getBaServerUrl() +
					"ct/utf8cv.nx?isWM=1&cvId=13988&itemId=1&PARAM_userId="+
					(jrId!=0?jrId:UserApp.curApp().getBaUserId())+"&PARAM_ATTSESSIONID="+NetUtil.urlEncode(attachSessionId);
		dl.init(theAct, 1);
		dl.showProgress=false;
		dl.dontUseAsyncTask=true;
		dl.loadData();
	}
}
