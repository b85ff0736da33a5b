/*
 * Shows a file path in an ImageView through the shared Universal-Image-Loader instance, which is
 * set up with default settings on first use.
 */
package com.lorrazo.app_common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows local image files through Universal-Image-Loader, set up on first use.
 */
public class ImageLoaderHelper {
	private static ImageLoaderHelper instance;

	public static synchronized ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public void displayFromSDCard(Context context, String path, ImageView imageView) {
		displayFromSDCard(context, path, imageView, null);
	}

	public void displayFromSDCard(Context context, String path, ImageView imageView, DisplayImageOptions options) {
		ImageLoader loader = ImageLoader.getInstance();
		// Runs once per process, with the application context so that no activity is kept by the
		// loader.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		loader.displayImage("file://" + path, imageView, options);
	}
}
