package com.lorrazo.img;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.lorrazo.ba.ctact.CtWebImageLoader;

import java.util.List;

/**
 * Gallery adapter for network images: list holds the small picture URLs, list2 the large ones at
 * the same index. The small picture, if cached, shows until the large one is loaded.
 */
public class NetGalleryAdapter extends BaseAdapter {

	private Context context;

	private List<String> list;

	private List<String> list2;

	public NetGalleryAdapter(Context context, List<String> list, List<String> list2) {
		super();
		this.context = context;
		this.list = list;
		this.list2 = list2;
	}

	@Override
	public int getCount() {
		// list and list2 must be the same length, since getView reads both at each index.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the large picture's URL.
		return list2.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the picture's size is not known before it is loaded
		MyImageView imgView = new MyImageView(context, 0, 0);
		imgView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// A large picture already cached is shown at once and nothing is loaded.
		if (!CtWebImageLoader.setImageDrawable(imgView, list2.get(position))) {
			// 大图未缓存：先显示缓存的小图，大图加载完成后替换
			CtWebImageLoader.loadImageUrlToView(context, imgView, list2.get(position));
			CtWebImageLoader.setImageDrawable(imgView, list.get(position));
		}
		return imgView;
	}
}
