/*
 * Paged list fragment for forum messages that pairs WxBbsMsgListLoader with WxBbsMsgListAdapter.
 * On attach it gives the adapter a WxBbsMsgViewHelper built from the activity and the same loader.
 * The click, parameter and data-loaded overrides only delegate to the base fragment.
 */
package com.lorrazo.weixun.wxbbs.msgs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.weixun.msgview.bbs.WxBbsMsgViewHelper;

public class WxBbsMsgListFragment extends CtPgListFragment {

    @Override
    protected void doCreateLoaderAdapter() {
        theDataLoader=new WxBbsMsgListLoader();
        theListAdapter=new WxBbsMsgListAdapter();
    }

    @Override
    public void onAttach(Activity activity){
        // super.onAttach runs first. The cast only holds because doCreateLoaderAdapter installs a
        // WxBbsMsgListAdapter, and theListAdapter must already be non-null here.
        super.onAttach(activity);
        ((WxBbsMsgListAdapter)theListAdapter).msgViewHelper = new WxBbsMsgViewHelper();
        ((WxBbsMsgListAdapter)theListAdapter).msgViewHelper.init(activity,theDataLoader);
    }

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
