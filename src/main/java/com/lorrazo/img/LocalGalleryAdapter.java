/*
 * Supplies gallery views for local image files. Each list entry is a file path, decoded to a
 * bitmap whenever its view is requested and wrapped in a MyImageView sized by the bitmap's pixel
 * width and height.
 */
package com.lorrazo.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

public class LocalGalleryAdapter extends BaseAdapter {

	private List<String> list = new ArrayList<String>();
	
	private List<Uri> imgUris = new ArrayList<Uri>();
	
	private Context context;
	
	private String dir;
	
	/**
	 * Sets only dir and leaves list empty, so getCount returns 0 for an adapter built this way.
	 */
	public LocalGalleryAdapter(Context context, String dir) {
		super();
		this.context = context;
		this.dir = dir;
	}
	
	public LocalGalleryAdapter(Context context, List<String> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by position alone; the file path is not returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inSampleSize 1 decodes at full resolution, and each call makes a new bitmap and view
		// because convertView is never reused.
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
		
		Bitmap bitmap=BitmapFactory.decodeFile(list.get(position), options);
		// decodeFile returns null for a missing or undecodable file; the size is then zero.
		int widthsl=bitmap != null ? bitmap.getWidth() : 0;
        int heightsl=bitmap != null ? bitmap.getHeight() : 0;
        
		MyImageView imgView = new MyImageView(context, widthsl,
                heightsl);
		
		// Each view asks to fill the gallery whatever the bitmap's size.
		Gallery.LayoutParams params = new Gallery.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
        imgView.setLayoutParams(params);
        
		imgView.setImageBitmap(bitmap);
		
		return imgView;
	}
}
