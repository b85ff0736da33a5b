/*
 * Renders contact list rows. The base adapter builds each row, and then, if a
 * ContactsMsgViewHelper is set, that helper fills the row from the item map at its position.
 */
package com.lorrazo.weixun.contacts;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.weixun.msgview.contacts.ContactsMsgViewHelper;

import java.util.Map;

public class WxContactsListAdapter extends CtPgListAdapter {
	public ContactsMsgViewHelper msgViewHelper = null;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = super.getView(position, convertView, parent);
		// Rows stay as the base built them until the fragment assigns msgViewHelper in onAttach.
		if(msgViewHelper!=null) {
			Map<String,Object> item = this.getItemMap(position);
			msgViewHelper.loadItemView(item, ret);
		}
		return ret;
	}
}
