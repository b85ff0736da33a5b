package com.lorrazo.hkhd_common;

import android.content.Context;

import com.lorrazo.hkhd_common.activity.BaseStringAdapter;

import java.util.List;
import java.util.Map;

/**
 * Rows of a bottom menu: each item map shows the value under the key set by setValue.
 */
public class MenuItemAdapter extends BaseStringAdapter {

	/**
	 * The items go to BaseStringAdapter as they are; this class adds no behaviour of its own.
	 */
	public MenuItemAdapter(Context context, List<Map<String, Object>> items) {
		super(context, items);
	}
}
