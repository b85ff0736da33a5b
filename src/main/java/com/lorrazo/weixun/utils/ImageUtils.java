/*
 * Loads images from a file path or content URI at reduced size and saves bitmaps as JPEG files.
 * Loading takes two passes: a bounds-only decode feeds calcSampleSize, the pixel decode uses that
 * sample size, and checkAndResize then scales down anything still over 800 by 1280 on both sides.
 * Save failures surface as CtRuntimeException, while running out of memory during a decode yields
 * null.
 */
package com.lorrazo.weixun.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
	private static final int MAX_IMAGE_WIDTH = 800;
	private static final int MAX_IMAGE_HEIGHT = 1280;
	private static final int IMAGE_QUALITY = 90;
	/**
	 * Scales only when width and height both exceed the limits, dividing by the larger ratio so
	 * neither side stays over its limit and the aspect ratio holds; e.g. 1000x2000 gives factor
	 * max(1.25, 1.5625) = 1.5625 and a 640x1280 result.
	 */
	public static Bitmap checkAndResize(Bitmap srcImage) {
		int newHeight=0,newWidth=0;
		if (srcImage == null) {
			return null;
		}
		int width = srcImage.getWidth();
		int height = srcImage.getHeight();
		if (width > MAX_IMAGE_WIDTH && height > MAX_IMAGE_HEIGHT) {
			float factor = Math.max(width / (1f
					* MAX_IMAGE_WIDTH), height / (1f * MAX_IMAGE_HEIGHT));
			newWidth = (int) Math.ceil(width / factor);
			newHeight = (int) Math.ceil(height / factor);
			srcImage = ImageUtils.resizeImage(srcImage, newWidth, newHeight);
		}
		return srcImage;
	}

	/**
	 * Builds a filtered, scaled copy through a scale matrix and then recycles the input, so
	 * callers must use only the returned bitmap afterwards.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h)
	{
		Bitmap BitmapOrg = bitmap;
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		int newWidth = w;
		int newHeight = h;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,height, matrix, true);
		bitmap.recycle();
		return resizedBitmap;
	}
	
	/**
	 * Returns null when the file is missing or cannot be opened, or when the decode runs out of
	 * memory.
	 */
	public static Bitmap getImage(String imagePath){
		File file= new File(imagePath);
		FileInputStream fis=null;
		if(file.exists()){
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		if(fis==null){
			return null;
		}
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this only fills outWidth and outHeight; the pixels are
		// decoded again from the path below.
		BitmapFactory.decodeStream(fis, null, options);
		options.inSampleSize = calcSampleSize(options,fis);// 图片长宽方向缩小倍数
		Bitmap img=null;
		try {
			options.inJustDecodeBounds = false;
			img=checkAndResize(BitmapFactory.decodeFile(imagePath, options));
		} catch (OutOfMemoryError oe) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("msg", "内存不足，请清理内存后再试");
			oe.printStackTrace();
		}
		return img;
	}
	
	
	public static Bitmap getImage(ContentResolver cr, Uri imageUri) {
		Bitmap img=null;
		try {
			
			InputStream fis = cr.openInputStream(imageUri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, options);
			options.inSampleSize = calcSampleSize(options, fis);// 图片长宽方向缩小倍数
			UserApp.LogD("getImage options inSampleSize:"
					+ options.inSampleSize);
			try {
				options.inJustDecodeBounds = false;
				// The bounds-only decode consumed the first stream, so a fresh stream is opened
				// for the pixel decode.
				fis = cr.openInputStream(imageUri);
				img=checkAndResize(BitmapFactory.decodeStream(fis, null, options));
			} catch (OutOfMemoryError oe) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("msg", "内存不足，请清理内存后再试");
				oe.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			// A URI that cannot be opened is rethrown unchecked, unlike the file-path variant,
			// which returns null.
			e.printStackTrace();
			throw new CtRuntimeException(e);
		}
		return img;
	}

	//计算sampleSize方式1
	private static int calcSampleSize(BitmapFactory.Options options) {
		// When both sides exceed the limits, rounds each side's ratio and keeps the larger one;
		// e.g. 3000x4000 gives round(3.75) = 4 and round(3.125) = 3, so 4.
		int sampleSize=1;
		int w=options.outWidth,h=options.outHeight;
		if(w>MAX_IMAGE_WIDTH&&h>MAX_IMAGE_HEIGHT){
			sampleSize=Math.round((float)w/(float)MAX_IMAGE_WIDTH);
			int ratio=Math.round((float)h/(float)MAX_IMAGE_HEIGHT);
			sampleSize=ratio>sampleSize?ratio:sampleSize;
		}
		
		return sampleSize;
	}
	// 计算sampleSize方式2
	private static int calcSampleSize(BitmapFactory.Options options,InputStream fis) {
		return calcSampleSize(options);
	}

	
	/**
	 * Writes the bitmap at quality 90 to path, replacing any existing file, and returns that file;
	 * a CtRuntimeException is rethrown as is rather than wrapped a second time.
	 */
	public static File saveBitmapToJpeg(Bitmap photo, String path) {
		try {
			File thumbnailFile = new File(path);
			FileOutputStream fos = new FileOutputStream(thumbnailFile);
			photo.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, fos);
			fos.flush();
			fos.close();
			return thumbnailFile;
		}catch(CtRuntimeException cre) {
			throw cre;
		}catch(Exception e) {
			e.printStackTrace();
			throw new CtRuntimeException(e);
		}
	}

}
