/*
 * Lists colleagues page by page, with a search header that filters the rows already loaded by name
 * on the device, without a new request. initParams sets up the layout, query URL and index field;
 * initListView adds the header once; initXListViewListener wires pull-to-refresh. onResume calls
 * checkRefreshData, which reloads only when the user or the alarm-message update counter has
 * changed. search and the clear button both hand the adapter either a filtered list or the
 * loader's full list.
 */
package com.zalbefen.hkhd.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.ui.XListView;
import com.lorrazo.fragment.pglist.CtPgDataListLoader;
import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.HeadbgUtil;
import com.zalbefen.hkhd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WsoaColleagueListFragment extends CtPgListFragment {
    private int unreadNotifyCode;
    String type;
    private View headerView;
    private EditText et_search;
    private ImageView iv_search,iv_clear;

    public String getTitleTag() {
        return titleTag;
    }

    private String titleTag="";

    /**
     * The type and the tab title travel in the arguments, so they survive fragment re-creation;
     * initParams reads them back.
     */
    public static WsoaColleagueListFragment newInstance(String type,String tag) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("titleTag", tag);
        WsoaColleagueListFragment fragment = new WsoaColleagueListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void doCreateLoaderAdapter() {
        theDataLoader = new CtPgDataListLoader();
        theListAdapter = new CtPgListAdapter()
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter inflates the row, and this override then fills in the name
                // circle and the click handler.
                final View localView = super.getView(position, convertView, parent);
                TextView tv_Name = (TextView) localView.findViewById(R.id.tv_Name);
                TextView tv_childName = (TextView) localView.findViewById(R.id.tv_childName);
                final Map dMap = getItemMap(position);
                String name=TypeUtil.ObjectToString(dMap.get("职员姓名"));
                // Rows whose 职员姓名 converts to null keep whatever recycled text their views held.
                if (name!=null) {
                    tv_childName.setText(name);
                    HeadbgUtil.setCircleBackground(tv_Name,position);
                    // Like the department tree, the circle shows only the last two characters of a
                    // longer name.
                    if(name.length()>2){
                        tv_Name.setText(name.substring(name.length()-2));
                    }else{
                        tv_Name.setText(name);
                    }
                }
                LinearLayout llContent = (LinearLayout) CtActEnvHelper.findSubviewOfCtName(localView, "ll_content");
                if (llContent != null) {
                    llContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = TypeUtil.ObjectToString(dMap.get("URL"));
                            // Only URLs that start with the ba_web prefix react to a click. The
                            // part after the prefix is URL-encoded again before navigating, so its
                            // own query string stays inside the _URL parameter.
                            if (url != null && url.startsWith("app://ba_web/?_URL=")) {
                                String temp = url.replace("app://ba_web/?_URL=", "");
                                UserApp.gotoURL(theAct, "app://ba_web/?_URL=" + NetUtil.urlEncode(temp));
                            }
                        }
                    });
                }
                return localView;
            }
        };
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Pull-to-load-more is turned off, so in practice only the first page plus refreshes fill
        // this list.
        xListView.setPullLoadEnable(false);
        // The guard keeps the search header from being added twice if initListView runs again.
        if(headerView==null){
            headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.layout_searchview,null);
            et_search = (EditText)headerView.findViewById(R.id.et_search);
            iv_search = (ImageView)headerView.findViewById(R.id.iv_search);
            iv_clear = (ImageView)headerView.findViewById(R.id.iv_clear);

            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is shown only while the trimmed text is non-empty.
                    String keyword = et_search.getText().toString().trim();
                    if("".equals(keyword)||keyword.length()==0){
                        iv_clear.setVisibility(View.GONE);
                    }else{
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            });
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_search.setText("");
                    iv_clear.setVisibility(View.GONE);
                    // Clearing restores the loader's full list without a new request.
                    theListAdapter.setItemList(theDataLoader.getWxDataList(),false);
                    theListAdapter.notifyDataSetChanged();
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search();
                    }
                    // Returning true consumes every editor action, not only the search action.
                    return true;
                }
            });
            iv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search();
                }
            });
            xListView.addHeaderView(headerView);
        }

    }
    private List<Map<String, Object>> searchList = new ArrayList<>();
    private void search() {
        // Matches are collected into the reused searchList field, which is cleared first so
        // results from earlier searches do not pile up.
        searchList.clear();
        String keyword = et_search.getText().toString().trim();
        // An empty keyword restores the full loaded list instead of filtering.
        if("".equals(keyword)||keyword.length()==0){
            theListAdapter.setItemList(theDataLoader.getWxDataList(),false);
            theListAdapter.notifyDataSetChanged();
            return;
        }
        for (Map<String,Object> map: theDataLoader.getWxDataList()){
            String key = TypeUtil.ObjectToString(map.get("职员姓名"));
            // A row without a name may give null here and is skipped.
            if(key != null && key.contains(keyword)){
                searchList.add(map);
            }
        }
        theListAdapter.setItemList(searchList,false);
        theListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initXListViewListener() {
        XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh also empties the search box, because the reloaded list replaces any
                // filtered view.
                loadFirstPage(true);
                if (et_search!=null&&iv_clear!=null){
                    et_search.setText("");
                    iv_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        };
        xListView.setXListViewListener(xListViewListener);
    }

    @Override
    public void initParams() {
        theListAdapter.setItemLayoutId(R.layout.wsoa_colleague_frg_item);
        // These fields are assigned before super.initParams() runs at the end of this method.
        // indexableNameField makes the index sidebar sort on the same name field that the search
        // uses.
        frgLayoutName = "indexable_xlistview";
        noDataHint = "";
        noMoreDataHint = "";
        indexableNameField = "职员姓名";
        //获取传入的筛选条件参数
        if (getArguments() != null) {
            // Without arguments, or without a type, the type defaults to "0".
            type = getArguments().getString("type", "0");
            titleTag = getArguments().getString("titleTag", "");
        } else {
            type = "0";
        }

        dataUrlHeader ="/ct/cvt.nx?isWM=1&cvtid=10000122";
        super.initParams();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        checkRefreshData();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private String lastUidCode="";
    public void checkRefreshData()
    {
        // The key combines the user's unique ID and the update counter for this user's alarm
        // messages. It starts as "", so the first resume always loads, and later resumes reload
        // only when one of the two parts changes.
        String newUidCode="UID="+UserApp.curApp().getUserUniIdStr() + "&DTID="+UserApp.curApp().getDataUpdateCount("ALARMMSG_"+UserApp.curApp().getBaUserId());
        if (lastUidCode.equals(newUidCode))
            return;
        lastUidCode = newUidCode;
        initPgList("type=1");
        loadFirstPage(true,false);
    }

    @Override
    protected void doPgDataLoaded() {
        super.doPgDataLoaded();
    }
}
