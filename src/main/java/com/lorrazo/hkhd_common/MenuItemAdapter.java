package com.lorrazo.hkhd_common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;

import java.util.List;
import java.util.Map;

/**
 * Rows of a bottom menu: each item map shows the value under the key set by setValue.
 */
public class MenuItemAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> items;
	private String value = "name";

	public MenuItemAdapter(Context context, List<Map<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * The map key whose value a row shows.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(TypeUtil.ObjToStrNotNull(items.get(position).get(value)));
		return convertView;
	}
}
