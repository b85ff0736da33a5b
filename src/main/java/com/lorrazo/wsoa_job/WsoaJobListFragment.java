/*
 * Paged list fragment. Its loader turns each parsed response into a current-page list and a
 * running list, and its adapter is a WsoaJobListAdapter with a WsoaJobHelper attached in onAttach.
 * Pull-to-load starts off and is set from loadMoreEnable after each load.
 */
package com.lorrazo.wsoa_job;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;

import java.util.List;
import java.util.Map;

public class WsoaJobListFragment extends CtPgListFragment {

    public boolean loadMoreEnable = true;

    @Override
    protected void initListView() {
        super.initListView();
        xListView.setPullLoadEnable(false);
    }

    @Override
    protected void doCreateLoaderAdapter() {
        theDataLoader = new CtPgDataListLoader() {
            @Override
            protected void afterParseJsonData() {
                List<Map<String, Object>> itemList;
                itemList = TypeUtil.convertMapWmListToList_SO(dataMap, listParentNode, "itemList", "");
                curPageList.clear();
                curPageList.addAll(itemList);
                // Page 1 replaces the accumulated list; later pages append to it.
                if (pageNo == 1)
                    wxDataList.clear();
                wxDataList.addAll(itemList);
                int pageSize = this.pageSize;
                // A page size of zero or less falls back to 25. A page shorter than the page size
                // ends paging: for example, 10 items against 25 sets hasMore to false.
                if (pageSize <= 0)
                    pageSize = 25;
                if (itemList.size() < pageSize)
                    hasMore = false;
            }
        };
        theListAdapter = new WsoaJobListAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((WsoaJobListAdapter) theListAdapter).msgViewHelper = new WsoaJobHelper();
        ((WsoaJobListAdapter) theListAdapter).msgViewHelper.init(activity, theDataLoader);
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
        xListView.setPullLoadEnable(loadMoreEnable);
        super.doPgDataLoaded();
    }
}
