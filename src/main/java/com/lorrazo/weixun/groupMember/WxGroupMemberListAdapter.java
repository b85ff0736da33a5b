/*
 * Lists group members: the superclass builds each row view, and then, if a helper is set, the
 * helper fills that row from its data map.
 */
package com.lorrazo.weixun.groupMember;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.weixun.msgview.group.GroupMemberMsgViewHelper;

import java.util.Map;

public class WxGroupMemberListAdapter extends CtPgListAdapter {
	/**
	 * Stays null until the fragment attaches. Until then, rows show as the superclass builds them.
	 */
	public GroupMemberMsgViewHelper msgViewHelper = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = super.getView(position, convertView, parent);
		if(msgViewHelper!=null){
			Map<String, Object> iMap = getItemMap(position);
			msgViewHelper.loadItemView(iMap, itemView);
		}
		return itemView;
	}

}
