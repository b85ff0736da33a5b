/*
 * Chat list fragment that pairs a WxChatListLoader with a WxChatListAdapter. On attach, it gives
 * the adapter a message-view helper set up with the activity and that loader.
 */
package com.lorrazo.weixun.chatlist;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.weixun.msgview.WxMsgViewMainHelper;

/**
 * 微讯列表的FRAGMENT
 */

public class WxChatListFragment extends CtPgListFragment {

	@Override
	protected void doCreateLoaderAdapter() {
		theDataLoader = new WxChatListLoader();
		theListAdapter = new WxChatListAdapter();
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast and init assume theListAdapter and theDataLoader already hold the objects made
		// in doCreateLoaderAdapter.
		super.onAttach(activity);
		((WxChatListAdapter)theListAdapter).msgViewHelper = new WxMsgViewMainHelper();
		((WxChatListAdapter)theListAdapter).msgViewHelper.init(activity,theDataLoader);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Item clicks, initParams and doPgDataLoaded only defer to the base fragment.
		super.onListItemClick(l, v, position, id);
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
