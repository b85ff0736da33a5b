/*
 * Adapts a list of maps to a grid of image cells, loading each cell's picture from local storage
 * through ImageLoaderHelper using the "path" entry of its map. When showEllipsis is on, the last
 * cell shows an add icon instead, so the last map's picture is never drawn.
 */
package com.lorrazo.app_common.selectlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorrazo.app_common.R;
import com.lorrazo.app_common.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class ChooseImageGridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items = null;
	private boolean showEllipsis = false;
	DisplayImageOptions options;

	public void setShowEllipsis(boolean showEllipsis) {
		this.showEllipsis = showEllipsis;
	}

	public ChooseImageGridAdapter(Context context,
			List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
		// Images are cached in memory only, not on disk; RGB_565 stores 2 bytes per pixel instead
		// of the 4 of ARGB_8888, halving bitmap memory for thumbnails.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.build(); // 构建完成
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, so convertView is never reused.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.choose_img_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		// With showEllipsis on and 5 items, position 4 shows the add icon and positions 0 to 3
		// load their paths.
		if (showEllipsis && position == items.size() - 1) {
			imageView.setImageResource(R.drawable.add_img);
		} else {
			ImageLoaderHelper.getInstance().displayFromSDCard(context,
					"" + items.get(position).get("path"), imageView, options);
		}
		return convertView;
	}
}
