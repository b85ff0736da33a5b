package com.lorrazo.app_common.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates a list row and keeps the views looked up in it; the holder is the row's tag.
 */
public class CommonViewHolder {
	private View convertView;
	private SparseArray<View> views = new SparseArray<View>();

	public CommonViewHolder(Context context, int layoutId) {
		// Inflating with a null parent means the root's layout_ attributes are not applied.
		convertView = LayoutInflater.from(context).inflate(layoutId, null);
		convertView.setTag(this);
	}

	public View getConvertView() {
		return convertView;
	}

	/**
	 * Views are found once and then served from the array. The cast is unchecked, so asking for
	 * the wrong view type fails at the caller with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T get(int id) {
		View v = views.get(id);
		if (v == null) {
			v = convertView.findViewById(id);
			views.put(id, v);
		}
		return (T) v;
	}
}
