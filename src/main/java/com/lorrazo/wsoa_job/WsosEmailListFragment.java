/*
 * Shows a paged, searchable list of mail-like rows in one of two modes chosen by the "type"
 * argument, each mode querying a different cvId on the same endpoint. initParams builds the query
 * path from type and the current search key before the base class sets up the list, and the search
 * header and its clear button rebuild that path and reload page one. onResume reloads only when
 * the user identity or a shared refresh counter has changed. Tapping a row marks it read locally
 * and opens its CLICK_URL in the in-app web view.
 */
package com.lorrazo.wsoa_job;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.wsoa_approval.WsoaApprovalHelper;

import java.util.List;
import java.util.Map;

public class WsosEmailListFragment extends CtPgListFragment {

    public View headerView;
    public ImageView iv_search;
    public EditText et_search;
    public ImageView iv_clear;
    String type;
    /**
     * Last "UID=...&COUNT=..." signature seen by checkRefreshData; a real signature always starts
     * with "UID=", so the first resume never matches this empty start value and always loads.
     */
    private String lastUidCode = "";
    private String titleTag = "";
    /**
     * Current search keyword sent as addparam_SKEY; empty means no filter.
     */
    private String skey = "";
    /**
     * Applied to pull-to-load-more after each page load in doPgDataLoaded; initListView switches
     * load-more off until then.
     */
    public boolean loadMoreEnable = true;

    public String getTitleTag() {
        return titleTag;
    }

    /**
     * Passes type and title through the argument bundle, so they are restored when the fragment is
     * re-created; initParams reads them back.
     */
    public static WsosEmailListFragment newInstance(String type, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("titleTag", title);
        WsosEmailListFragment frg = new WsosEmailListFragment();
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    protected void doCreateLoaderAdapter() {
        // The adapter must stay a WsoaJobListAdapter, because onAttach casts theListAdapter to
        // that type to install its helper.
        theDataLoader = new CtPgDataListLoader();
        theListAdapter = new WsoaJobListAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        // The helper gets the activity and the same loader the list uses, so it works on the same
        // data set.
        super.onAttach(activity);
        ((WsoaJobListAdapter) theListAdapter).msgViewHelper = new WsoaApprovalHelper();
        ((WsoaJobListAdapter) theListAdapter).msgViewHelper.init(activity, theDataLoader);
    }

    @Override
    public void initParams() {
        theListAdapter.setItemLayoutId(R.layout.act_wsoa_job_frg_item);
        frgLayoutName = "act_wsoa_job_frg";
        noDataHint = "暂时没有新邮件";

        // Missing arguments or a missing "type" key both fall back to "0"; any other value selects
        // the second cvId.
        if (getArguments() != null) {
            type = getArguments().getString("type", "0");
            titleTag = getArguments().getString("titleTag", "");
        } else {
            type = "0";
        }
        // Here skey is appended without URL encoding, unlike in search().
        if (type.equals("0")) {
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000521&itemId=1&addparam_SKEY=" + skey;
        } else {
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000761&itemId=1&addparam_SKEY=" + skey;
        }
        // The base initParams runs last, after the path, layout name and empty-list hint are set.
        super.initParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkRefreshData();
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Load-more stays off until a page has loaded; doPgDataLoaded then applies loadMoreEnable.
        xListView.setPullLoadEnable(false);
        // The header is built and added only once; later calls keep the existing header and
        // listeners, so the list never gets a second search bar.
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_searchview, null);
            et_search = (EditText) headerView.findViewById(R.id.et_search);
            iv_search = (ImageView) headerView.findViewById(R.id.iv_search);
            iv_clear = (ImageView) headerView.findViewById(R.id.iv_clear);

            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The clear button shows only while the trimmed text is non-empty;
                    // whitespace-only input counts as empty.
                    String keyWord = et_search.getText().toString().trim();
                    if ("".equals(keyWord) || keyWord.length() == 0) {
                        iv_clear.setVisibility(View.GONE);
                    } else {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            });

            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing empties the field, resets skey, rebuilds the path and reloads the
                    // unfiltered first page.
                    et_search.setText("");
                    iv_clear.setVisibility(View.GONE);
                    skey = "";
                    if (type.equals("0")) {
                        dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000521&itemId=1&addparam_SKEY=" + skey;
                    } else {
                        dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000761&itemId=1&addparam_SKEY=" + skey;
                    }
                    setDataUrlHeader(dataUrlHeader);
                    loadFirstPage(true);
                }
            });

            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Every editor action returns true, so each one is consumed, but only the
                    // search action runs a query.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search();
                    }
                    return true;
                }
            });

            iv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    search();
                }
            });

            xListView.addHeaderView(headerView);
        }

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                // The row id, not idx, indexes the loader's list; ids outside the list, such as
                // the -1 a header row reports, return early.
                int pos = (int) l;
                List<Map<String, Object>> list = theDataLoader.getWxDataList();
                if (list == null || pos < 0 || pos >= list.size())
                    return;
                Map<String, Object> data = list.get(pos);
                if (data == null)
                    return;
                String isRead = TypeUtil.ObjToStrNotNull(data.get("是否已读"));
                // Only a row whose flag is "0" is set to "1" in the loaded data and the list
                // redrawn.
                if (isRead.equals("0")) {
                    theDataLoader.getWxDataList().get(pos).put("是否已读", "1");
                    theListAdapter.notifyDataSetChanged();
                }

                String strUrl = TypeUtil.ObjectToString(data.get("CLICK_URL"));
                gotoWeb(strUrl);
            }
        });
    }

    /**
     * 打开网页
     */
    public void gotoWeb(String strUrl) {
        String action = strUrl;
        if (action.startsWith("app://ba_web/?_URL=")) {
            action = action.replace("app://ba_web/?_URL=", "");
        }
        action = "app://ba_web/?_URL=" + NetUtil.urlEncode(action);
        UserApp.gotoURL(getActivity(), action);
    }

    public void search() {
        // Stores the trimmed keyword in skey, rebuilds the path with it URL-encoded and reloads
        // from page one; an empty keyword gives the unfiltered list.
        String keyWord = et_search.getText().toString().trim();
        if ("".equals(keyWord) || keyWord.length() == 0) {
            skey = "";
        } else {
            skey = keyWord;
        }
        if (type.equals("0")) {
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000521&itemId=1&addparam_SKEY=" + NetUtil.urlEncode(skey);
        } else {
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000761&itemId=1&addparam_SKEY=" + NetUtil.urlEncode(skey);
        }
        setDataUrlHeader(dataUrlHeader);
        loadFirstPage(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void checkRefreshData() {
        // Combines the user id with the update count for the shared refresh action, so a different
        // user or a bumped counter forces a reload on the next resume, while a plain resume does
        // nothing.
        String uidCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&COUNT="
                + UserApp.curApp().getDataUpdateCount("com.lorrazo.wsoa_common.refreshdata.ACTION_DATA_REFRESH");
        if (lastUidCode.equals(uidCode))
            return;
        lastUidCode = uidCode;
        initPgList("type=1");
        loadFirstPage(true);
    }

    @Override
    protected void doPgDataLoaded() {
        // Applies loadMoreEnable before the base class handles the loaded page.
        xListView.setPullLoadEnable(loadMoreEnable);
        super.doPgDataLoaded();
    }
}
