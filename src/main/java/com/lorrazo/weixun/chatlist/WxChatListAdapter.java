/*
 * Renders chat list rows. The base adapter builds each row, and then, if a WxMsgViewMainHelper is
 * set, that helper fills the row from the item map at its position.
 */
package com.lorrazo.weixun.chatlist;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.weixun.msgview.WxMsgViewMainHelper;

import java.util.Map;

/**
 * 微讯列表的适配器
 */

public class WxChatListAdapter extends CtPgListAdapter {

	public WxMsgViewMainHelper msgViewHelper = null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = super.getView(position, convertView, parent);
		// Until the fragment assigns msgViewHelper in onAttach, rows are returned as the base
		// built them.
		if(msgViewHelper!=null) {
			Map<String,Object> item = this.getItemMap(position);
			msgViewHelper.loadItemView(item, ret);
		}
		return ret;
	}

}
