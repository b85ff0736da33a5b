/*
 * Paged reply list screen that pairs a reply list loader with a reply list adapter, and on attach
 * gives the adapter a message view helper initialised with the activity and that same loader. The
 * remaining overrides only defer to the base class.
 */
package com.lorrazo.weixun.reply.msgs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.weixun.msgview.bbs.WxBbsMsgViewHelper;

public class WxReplyListFragment extends CtPgListFragment {
	@Override
	protected void doCreateLoaderAdapter (){
		theDataLoader = new WxReplyListLoader();
		theListAdapter = new WxReplyListAdapter();
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((WxReplyListAdapter)theListAdapter).msgViewHelper = new WxBbsMsgViewHelper();
		((WxReplyListAdapter)theListAdapter).msgViewHelper.init(activity, theDataLoader);
	};
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    super.onListItemClick(l, v, position, id);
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
