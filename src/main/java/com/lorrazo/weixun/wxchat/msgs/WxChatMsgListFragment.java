/*
 * Paged chat-message fragment that pairs WxChatMsgListLoader with WxChatMsgListAdapter and
 * attaches a WxMsgViewMainHelper built from the activity, loader and adapter. initParams can
 * replace the left and right bubble layouts with layout names taken from the fragment tag. The
 * pull gestures are swapped from the usual meaning: pulling down loads the next page and pulling
 * up reloads the first page, and pull-up is turned off. After each page loads, pull-down is
 * disabled and the list scrolls to its last row.
 */
package com.lorrazo.weixun.wxchat.msgs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.ui.XListView;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.weixun.msgview.WxMsgViewMainHelper;

public class WxChatMsgListFragment extends CtPgListFragment {

    @Override
    protected void doCreateLoaderAdapter() {
        theDataLoader=new WxChatMsgListLoader();
        theListAdapter=new WxChatMsgListAdapter();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        ((WxChatMsgListAdapter)theListAdapter).msgViewHelper = new WxMsgViewMainHelper();
        ((WxChatMsgListAdapter)theListAdapter).msgViewHelper.init(activity,theDataLoader,theListAdapter);
    }

    @Override
    protected void initXListViewListener(){
        // The two callbacks are crossed: onRefresh, the pull-down gesture, calls loadNextPage, and
        // onLoadMore calls loadFirstPage(true).
        XListView.IXListViewListener ixListViewListener=new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadNextPage();
            }

            @Override
            public void onLoadMore() {
                loadFirstPage(true);
            }
        };
        xListView.setXListViewListener(ixListViewListener);
        xListView.setPullLoadEnable(false);

    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

    }

    @Override
    public void initParams() {
        super.initParams();
        WxChatMsgListAdapter ca = (WxChatMsgListAdapter)theListAdapter;
        String appTag = getTag();
        // Each value is read by key from the tag string of this fragment. An empty or absent value
        // keeps the default layout from the adapter.
        String p = CtActEnvHelper.getTagStringValue(appTag, "item_layout_left");
        if (p != null && p.length() > 0) {
            ca.itemLayout_Left=AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + p);
        }
        p = CtActEnvHelper.getTagStringValue(appTag, "item_layout_right");
        if (p != null && p.length() > 0) {
            ca.itemLayout_Right = AppUrlManager.getAndroidResourceIdOfURL("res://layout/" + p);
        }
    }

    @Override
    protected void doPgDataLoaded() {
        // The last row is selected so the view opens at the bottom. With 20 rows loaded, the
        // selection is 19.
        super.doPgDataLoaded();
        ///禁用下拉刷新
        xListView.setPullRefreshEnable(false);
        //滑动到最底部
        xListView.setSelection(theListAdapter.getCount() -1);
    }

}
