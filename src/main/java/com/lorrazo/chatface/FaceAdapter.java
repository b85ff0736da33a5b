/*
 * Feeds a grid of emoji cells from a list of ChatEmoji that the caller owns. Each cell is an
 * inflated item_face view whose ImageView shows the emoji's drawable id. Item ids are simply list
 * positions.
 */
package com.lorrazo.chatface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid adapter of one emoji page: each cell shows its face's drawable, filler cells show nothing.
 */
public class FaceAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<ChatEmoji> data;

	public FaceAdapter(Context context, List<ChatEmoji> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_face, parent, false);
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv_face);
		ChatEmoji emoji = data.get(position);
		// Id 0 marks a filler cell. The drawable must be cleared because convertView may be a
		// recycled cell that still shows another face.
		if (emoji.getId() == 0)
			iv.setImageDrawable(null);
		else
			iv.setImageResource(emoji.getId());
		return convertView;
	}
}
