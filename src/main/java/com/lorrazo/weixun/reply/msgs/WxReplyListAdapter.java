/*
 * Renders reply list rows: the base adapter builds or recycles each row view, then an optional
 * message view helper fills it from that position's item map.
 */
package com.lorrazo.weixun.reply.msgs;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.weixun.msgview.bbs.WxBbsMsgViewHelper;

import java.util.Map;

public class WxReplyListAdapter extends CtPgListAdapter {
	/**
	 * Set by the fragment on attach; while null, rows show only what the base adapter draws.
	 */
	public WxBbsMsgViewHelper msgViewHelper=null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (msgViewHelper!=null) {
			Map<String,Object> itemMap = getItemMap(position);
			msgViewHelper.loadItemView(itemMap, view);
		}
		return view;
	}

	
}
