/*
 * Gets a photo from a file chooser, the gallery or the camera, optionally crops it to a square or
 * re-encodes it smaller, and reports the resulting file URI through selEvt. The host activity
 * starts the flow with a show method and must pass each result's request code and data to
 * onActivityResultForUpload, which routes on the request code. A positive imageCopeSize sends the
 * image to cropping first; otherwise autoScaleImages saves a downscaled JPEG copy; otherwise the
 * source URI is reported unchanged. Camera output and crop output both go to the fixed temp file
 * in tempFileName.
 */
package com.lorrazo.weixun.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorrazo.ba.ct.UserApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PhotoFileSelector {
	protected Activity theAct;
	public PhotoFileSelector(Activity act) {
		theAct = act;
	}
	//vars.....................................................
	public interface PhotoFileSelectorEvent {
		void OnPhotoFileSelected(Uri fileUri);
	};
	/**
	 * Receives the final URI; when it is null, results are still processed but not reported.
	 */
	public PhotoFileSelectorEvent selEvt = null;
	public boolean autoScaleImages = true;
	/**
	 * Side length in pixels of the square crop; zero or less skips cropping.
	 */
	public int imageCopeSize = 0;
	/**
	 * Read back as the photo when the PHOTO_REQUEST_TAKEPHOTO result arrives, so changing it
	 * between launching the camera and that result loses the photo.
	 */
	public String tempFileName = getFixPhotoFileName();

	/**
	 * Request codes matched by onActivityResultForUpload; results carrying any other code are
	 * ignored.
	 */
	public static final int FILE_SELECT_CODE = 10001;
	public static final int PHOTO_REQUEST_TAKEPHOTO = 10002;
	public static final int PHOTO_REQUEST_GALLERY = 10003;
	public static final int PHOTO_REQUEST_CUT = 10004;

	//methods..................................................
	public void showImgFileChooser(){
		intentToChooseFile("image/*");
	}
	public void showPhotoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(theAct);
 		builder.setTitle("请选择");
 		builder.setItems(new String[]{"从相册选择","拍照"},new DialogInterface.OnClickListener(){
 			public void onClick(DialogInterface dialog, int which) {
 				dialog.dismiss();
 				switch(which){
 				case 0:
 					showPhotoGallery();
 					break;
 				case 1:
 					showCamera();
 					break;
 					default:break;	
 				}
 			}});
 		builder.create().show();
	}
	public void showPhotoGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		theAct.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	public void showCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size image to tempFileName instead of returning it in the
		// result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFileName)));
		theAct.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}
	
	private void intentToChooseFile(String s)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(s);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            theAct.startActivityForResult(Intent.createChooser(intent, "请选择文件"), FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			UserApp.showToast("未找到文件管理器");
		}
	}

	/**
	 * Gallery and crop results with null data are dropped without reporting anything.
	 */
	public  void onActivityResultForUpload(int requestCode, Intent data) {
		Uri uri;
		switch (requestCode) {
		case FILE_SELECT_CODE:
			uri = data.getData();
			if (imageCopeSize > 0)
				startPhotoCope(uri, imageCopeSize);
			else if (autoScaleImages) doResizeSelectedImage(uri);
			else doPhotoFileSelectedEvent(uri);
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera result carries no URI of its own, so the photo is read back from the temp
			// file the camera was told to write.
			uri = Uri.fromFile(new File(tempFileName));
			if (imageCopeSize > 0)
				startPhotoCope(uri, imageCopeSize);
			else if (autoScaleImages) doResizeSelectedImage(uri);
			else doPhotoFileSelectedEvent(uri);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				if (imageCopeSize > 0)
					startPhotoCope(data.getData(), imageCopeSize);
				else if (autoScaleImages) doResizeSelectedImage(data.getData());
				else doPhotoFileSelectedEvent(data.getData());
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				System.out.println("PHOTO_REQUEST_CUT");
				Bundle extras = data.getExtras();
				// With return-data set, the cropped bitmap comes back in the extras under "data"
				// and is saved to a new timestamped JPEG.
				Bitmap bitmap = extras.getParcelable("data");
				String path = genPhotoFileName();
				ImageUtils.saveBitmapToJpeg(bitmap, path);
				doPhotoFileSelectedEvent(Uri.fromFile(new File(path)));				
			}
			break;
		}
	}
	/**
	 * Decodes at reduced size through ImageUtils, saves the result to a new timestamped file and
	 * reports that file; a null decode reports nothing.
	 */
	private void doResizeSelectedImage(Uri uri){
		Bitmap bm = ImageUtils.getImage(theAct.getContentResolver(), uri);
		if (bm == null) return;
		String path = genPhotoFileName();
		ImageUtils.saveBitmapToJpeg(bm, path);
		doPhotoFileSelectedEvent(Uri.fromFile(new File(path)));				
	}
	private void doPhotoFileSelectedEvent(Uri fileUri){
		if (selEvt!=null) selEvt.OnPhotoFileSelected(fileUri);
	}
	/**
	 * Requests a 1:1 crop scaled to size by size pixels, returned in the result extras and also
	 * written as a JPEG to tempFileName.
	 */
	private void startPhotoCope(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// com.android.camera.action.CROP这个action是处理图片的剪辑的。（当然系统本身有这个功能）
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("scale", true);
		// Output is written to the temp file as well as returned in the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempFileName)));
		intent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		theAct.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	private String getFixPhotoFileName() {
		return UserApp.getAppTempFilePath() + "/camera_tmp.jpg";
	}	
	/**
	 * Builds names of the form IMG_yyyyMMdd_HHmmss.jpg in the app temp directory from the current
	 * time.
	 */
	private String genPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return UserApp.getAppTempFilePath() + "/" + dateFormat.format(date) + ".jpg";
	}
}
