package com.lorrazo.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.lorrazo.ba.ctact.CtWebImageLoader;

import java.util.List;

/**
 * 混用适配器: sign tells for each index whether the image is a network one (1: its large picture
 * is the URL in list2, shown like NetGalleryAdapter) or a local file (any other value: the path
 * in list).
 */
public class NetAndLocalGalleryAdapter extends BaseAdapter {

	private Context context;

	private List<String> list;

	private List<String> list2;

	private List<Integer> sign;

	public NetAndLocalGalleryAdapter(Context context, List<String> list, List<String> list2, List<Integer> sign) {
		super();
		this.context = context;
		this.list = list;
		this.list2 = list2;
		this.sign = sign;
	}

	@Override
	public int getCount() {
		// The count comes from list; list2 and sign must have at least as many entries.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imgView;
		// == 1 unboxes the Integer, so every index needs a non-null sign.
		if (sign.get(position) == 1) {
			// A new view every call; convertView is not reused, so each position is set up again.
			imgView = new MyImageView(context, 0, 0);
			if (!CtWebImageLoader.setImageDrawable(imgView, list2.get(position))) {
				CtWebImageLoader.loadImageUrlToView(context, imgView, list2.get(position));
				// The picture at list shows until the list2 URL loads.
				CtWebImageLoader.setImageDrawable(imgView, list.get(position));
			}
		} else {
			// Decoded at full size; a missing or unreadable file gives null, an empty view and a
			// size of 0x0.
			Bitmap bitmap = BitmapFactory.decodeFile(list.get(position));
			imgView = new MyImageView(context, bitmap != null ? bitmap.getWidth() : 0,
					bitmap != null ? bitmap.getHeight() : 0);
			imgView.setImageBitmap(bitmap);
		}
		imgView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return imgView;
	}
}
