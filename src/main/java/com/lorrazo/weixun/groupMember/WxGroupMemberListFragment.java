/*
 * Sets up the group member list: it pairs a member list loader with the member adapter, then on
 * attach gives the adapter a helper bound to the activity and that loader.
 */
package com.lorrazo.weixun.groupMember;

import android.app.Activity;

import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.weixun.msgview.group.GroupMemberMsgViewHelper;

public class WxGroupMemberListFragment extends CtPgListFragment {

	@Override
	protected void doCreateLoaderAdapter() {
		theDataLoader = new WxGroupMemberListLoader();
		theListAdapter = new WxGroupMemberListAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((WxGroupMemberListAdapter)theListAdapter).msgViewHelper = new GroupMemberMsgViewHelper();
		((WxGroupMemberListAdapter)theListAdapter).msgViewHelper.init(activity, theDataLoader);
	}
	@Override
	public void initParams() {
		super.initParams();
	}
	@Override
	protected void doPgDataLoaded() {
		super.doPgDataLoaded();
	}

}
