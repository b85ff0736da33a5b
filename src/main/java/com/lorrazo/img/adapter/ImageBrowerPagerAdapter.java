package com.lorrazo.img.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.img.MyGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * One page per image: an http(s) URL is loaded through CtWebImageLoader, anything else is a local
 * file path. saveImage writes a loaded network image to MyGallery.SAVE_DIR.
 */
public class ImageBrowerPagerAdapter extends PagerAdapter {

	private Context context;

	private List<String> list;

	public ImageBrowerPagerAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imgView = new ImageView(context);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String url = list.get(position);
		if (url.startsWith("http://") || url.startsWith("https://")) {
			CtWebImageLoader.loadImageUrlToView(context, imgView, url);
		} else {
			// decodeFile returns null for a missing or unreadable file, which leaves the page
			// blank instead of failing.
			imgView.setImageBitmap(BitmapFactory.decodeFile(url));
		}
		container.addView(imgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void saveImage(int position) {
		Drawable drawable = CtWebImageLoader.loadImageOfUrlFromCache(list.get(position), null);
		// A cache miss, a drawable that is not a bitmap, or the loader's placeholder nullDrawable
		// all mean there is no picture yet, so the user is told and nothing is written.
		if (!(drawable instanceof BitmapDrawable) || drawable == CtWebImageLoader.nullDrawable) {
			UserApp.showToast(context, "图片尚未加载，保存失败");
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		File dir = new File(MyGallery.SAVE_DIR);
		dir.mkdirs();
		// The file is named after the current time in milliseconds, so two saves made a
		// millisecond or more apart get different names.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			UserApp.showToast(context, "保存成功：" + file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			UserApp.showToast(context, "保存失败");
		}
	}
}
