/*
 * Decodes images from a file path or content URI into bitmaps that fit a requested size. The first
 * pass reads only the dimensions. The second decodes with a sample size from calcSampleSize, and
 * checkAndResize then scales the result to fit exactly. Any failure becomes a CtRuntimeException.
 */
package com.lorrazo.common.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.lorrazo.ba.util.CtRuntimeException;

import java.io.File;
import java.io.InputStream;

public class ImageDecoder
{
	/**
	 * Shrinks only when both sides exceed the request, dividing both by the larger ratio to keep
	 * the aspect. For 1200x800 into 400x400: rw=3 and rh=2, so rm=3, giving 400x267. A 500x300
	 * image is left unchanged.
	 */
	private static Bitmap checkAndResize(Bitmap bitmap, int reqWidth, int reqHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w>reqWidth && h>reqHeight){
			float rw = (float)w / reqWidth;
			float rh = (float)h / reqHeight;
			float rm = Math.max(rw, rh);
			w = (int) Math.ceil((float)w / rm);
			h = (int) Math.ceil((float)h / rm);
			bitmap = resizeImage(bitmap, w, h);
		}
		return bitmap;
	}

	/**
	 * Scales to exactly w by h, so the aspect may change. The input bitmap is recycled, so callers
	 * must use only the returned one.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h){

	     int width = bitmap.getWidth();

	     int height = bitmap.getHeight();

	     Matrix matrix = new Matrix();

	     float scaleWidht = ((float) w / width);

	     float scaleHeight = ((float) h / height);

	    matrix.postScale(scaleWidht, scaleHeight);

	     Bitmap sizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,width, height, matrix, true);
	     bitmap.recycle();

	     return sizedBitmap;

	}
	public static Bitmap decodeImageFile(Context ctx, String filePath,
			int width, int height) {
		File file = new File(filePath);
		// A missing file returns null instead of throwing.
		if (!file.exists())
			return null;
		Uri uriimg = Uri.fromFile(file);
		return decodeImageUri(ctx.getContentResolver(), uriimg, width, height);
	}
	public static Bitmap decodeImageUri(ContentResolver resolver, Uri imageUri, int width, int height){
		try {
			InputStream imageStream = resolver.openInputStream(imageUri);
			//2为采样率，即缩放的程度。opts.inSampleSize = 2;//缩放为原来的1/2； 
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels. Its
			// stream is consumed, so a fresh stream is opened for the real decode.
			o.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(imageStream, null, o);
			} finally {
				imageStream.close();
			}
			// 要适当的缩小图片的大小。在这里处理好！
			o.inSampleSize = calcSampleSize(o, width, height);
			o.inJustDecodeBounds = false;
			InputStream dataStream = resolver.openInputStream(imageUri);
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(dataStream, null, o);
			} finally {
				dataStream.close();
			}
			// If decodeStream returns null, checkAndResize throws, and the catch below turns that
			// into CtRuntimeException.
			bmp = checkAndResize(bmp, width, height);
			return bmp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new CtRuntimeException("Insufficient memory when loading image");
		}
		catch (Throwable e) {
			e.printStackTrace();
			throw new CtRuntimeException("Error when loading image："+e.getMessage());
		}
	}
	
    /**
     * Subsamples only when both sides exceed the target, using the larger rounded ratio. For
     * 3000x2000 into 800x600: 3.75 rounds to 4 and 3.33 to 3, so the result is 4.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int width, int height) {
        // Raw height and width of image
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;
        if (outWidth > width && outHeight > height) {
            // Use the larger of the two rounded size ratios
            inSampleSize = Math.round((float)outWidth / width);
            int s2 = Math.round((float)outHeight/height);
            if (s2>inSampleSize) inSampleSize = s2;
        }
        return inSampleSize;
    }

}
