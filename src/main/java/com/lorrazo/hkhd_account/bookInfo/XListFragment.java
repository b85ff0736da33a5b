/*
 * Paged list of orders, filtered by a type passed in the fragment's arguments. initParams maps the
 * type to a comma-separated status filter and appends it, together with the current user id, to
 * the data URL. onResume reloads the first page only when a key built from the user's unique id
 * and a refresh counter has changed since the last load.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_account.R;

public class XListFragment extends CtPgListFragment {
    private static final String TAG = "XListFragment";
    protected final String URL_BOOK_INFO = "/ct/viewCvtlist.nx?&cvtid=14884&dataType=json";
    private String lastUidCode = "", status = "";

    public XListFragment() {
        super();
    }

    /**
     * Stores the type where getFragType reads it; the bare constructor leaves the type empty.
     */
    public static XListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        XListFragment fragment = new XListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void doCreateLoaderAdapter() {
        this.theDataLoader = new CtPgDataListLoader();
        this.theListAdapter = new InfoListAdapter(getFragType());
        ((InfoListAdapter)this.theListAdapter).orderDetailHelper = new OrderDetailHelper();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private String getFragType() {
        // Returns an empty string when no arguments were set or the key is absent.
        return getArguments() != null ? getArguments().getString("type", "") : "";
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void initParams() {
        noDataHint = "暂无相关数据";
        noMoreDataHint = "没有更多信息了";
        onlyOnePageHint = "没有更多信息了";
        this.theListAdapter.setItemLayoutId(R.layout.act_order_item);
        String type = getFragType();
        // A type outside the four cases leaves status at its previous value, which starts empty,
        // the same filter as "All".
        switch (type) {
            case "All":
                status = "";// 全部
                break;
            case "Operate":
                status = "0,1,2,8";//处理中
                break;
            case "Finish":
                status = "6";//已完成
                break;
            case "Cancel":
                status = "4,5,7";//取消
                break;
        }
        // For "Finish", this is the base URL followed by &addparam=PAR_I:6&addparam=PAR_userid:
        // and the user id.
        this.dataUrlHeader = URL_BOOK_INFO + "&addparam=PAR_I:" + status + "&addparam=PAR_userid:" + UserApp.curApp().getBaUserId();
        super.initParams();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initListener();

    }

    public void initListener() {

    }


    @Override
    protected void doPgDataLoaded() {
        super.doPgDataLoaded();

    }


    @Override
    public void onResume() {
        super.onResume();
        String curUiCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&DTID=" + UserApp.curApp().getDataUpdateCount("COUPONREFRESH_" + UserApp.curApp().getBaUserId());
        // lastUidCode starts empty and every built key begins with "UID=", so the first resume
        // always loads; later resumes reload only after the user or the counter changes.
        if (lastUidCode.equals(curUiCode)) return;
        lastUidCode = curUiCode;
        this.initPgList("type=1");
        this.loadFirstPage(true);
    }
}
