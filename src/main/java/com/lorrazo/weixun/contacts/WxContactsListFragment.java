/*
 * Contacts list fragment that pairs a WxContactsListLoader with a WxContactsListAdapter. On
 * attach, it gives the adapter a ContactsMsgViewHelper set up with the activity and that loader.
 */
package com.lorrazo.weixun.contacts;

import android.app.Activity;

import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.weixun.msgview.contacts.ContactsMsgViewHelper;

public class WxContactsListFragment extends CtPgListFragment {

	@Override
	protected void doCreateLoaderAdapter() {
		theDataLoader = new WxContactsListLoader();
		theListAdapter = new WxContactsListAdapter();
	}

	@Override
		public void onAttach(Activity activity) {
			// Assumes doCreateLoaderAdapter has already filled theListAdapter and theDataLoader.
			super.onAttach(activity);
			((WxContactsListAdapter)theListAdapter).msgViewHelper = new ContactsMsgViewHelper();
			((WxContactsListAdapter)theListAdapter).msgViewHelper.init(activity,theDataLoader);
		}

	/**
	 * 初始化状态
	 */
	public void initParams() {
		super.initParams();
	}

	/**
	 * 数据加载完成
	 */
	@Override
	protected void doPgDataLoaded() {
		super.doPgDataLoaded();
	}
	
}
