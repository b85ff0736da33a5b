/*
 * One tab of the approval list: a paged list whose data URL is chosen by the "type" argument and
 * carries a search key. newInstance stores type and title in the arguments. initParams reads them
 * and builds the URL before the base class initialises. A search header edits the key and reloads
 * the first page. Tapping a row marks it read in memory and opens its CLICK_URL in the in-app web
 * view. onResume reloads only when the user or the APPROVAL_REFRESH counter has changed since the
 * last load.
 */
package com.lorrazo.wsoa_approval;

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
import com.lorrazo.wsoa_job.R;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;

import java.util.List;
import java.util.Map;

public class WsoaMyApprovalListFragment extends CtPgListFragment {


    /**
     * Built once in initListView; when it is non-null the header is already attached, so a second
     * initListView adds no duplicate.
     */
    public View headerView;
    public EditText et_search;
    public ImageView iv_search;
    public ImageView iv_clear;
    /**
     * The user and refresh-counter key from the last load; it starts empty, and a built key always
     * begins with "UID=", so the first onResume always loads.
     */
    private String lastUidCode = "";
    private String titleTag = "";
    /**
     * "0" selects the cvId 10000623 view; any other value selects 10000625.
     */
    String type;
    public String getTitleTag() {
        return titleTag;
    }

    /**
     * Search text appended as addparam_SKEY; empty when no search is active.
     */
    private String skey="";
    /**
     * Type and title go in the arguments Bundle, which Android keeps when it recreates the
     * fragment; the pager adapter reads "titleTag" from it.
     */
    public static WsoaMyApprovalListFragment newInstance(String type, String title) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("titleTag", title);
        WsoaMyApprovalListFragment fragment = new WsoaMyApprovalListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach casts theListAdapter to WsoaJobListAdapter, so this must create that type.
     */
    @Override
    protected void doCreateLoaderAdapter() {
        theDataLoader = new CtPgDataListLoader();
        theListAdapter = new WsoaJobListAdapter();
    }

    /**
     * theListAdapter and theDataLoader must already exist here, because the helper is attached to
     * the adapter and initialised with the loader.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((WsoaJobListAdapter)theListAdapter).msgViewHelper = new WsoaApprovalHelper();
        ((WsoaJobListAdapter)theListAdapter).msgViewHelper.init(activity, theDataLoader);
    }
    /**
     * Applied after every page load, so load-more is off while the first page loads and on
     * afterwards unless this is cleared.
     */
    public boolean loadMoreEnable=true;

    /**
     * All fields are set before super.initParams() so the base class sees them; without arguments
     * the type falls back to "0", and getString's default covers a missing key.
     */
    @Override
    public void initParams() {
        theListAdapter.setItemLayoutId(R.layout.act_wsoa_myapproval_frg_item);
        frgLayoutName = "act_wsoa_job_frg";
        noDataHint = "暂时没有新任务";
        if (getArguments()!=null){
            type = getArguments().getString("type","0");
            titleTag = getArguments().getString("titleTag","");

        }else{
            type = "0";
        }
        // Example: type "0" with an empty skey gives
        // "/ct/utf8cv.nx?isWM=1&cvId=10000623&itemId=1&addparam_SKEY=".
        if(type.equals("0")){
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000623&itemId=1&addparam_SKEY="+skey;
        }else{
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000625&itemId=1&addparam_SKEY="+skey;
        }

        super.initParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if the user or the refresh counter changed; see checkRefreshData.
        checkRefreshData();
    }

    @Override
    protected void initListView() {
        super.initListView();
        // Load-more stays off until the first page arrives; doPgDataLoaded turns it back on.
        xListView.setPullLoadEnable(false);
        if(headerView==null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_searchview, null);
            et_search = (EditText) headerView.findViewById(R.id.et_search);
            iv_search = (ImageView) headerView.findViewById(R.id.iv_search);
            iv_clear= (ImageView) headerView.findViewById(R.id.iv_clear);
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so whitespace-only input also hides the clear button.
                    String content = et_search.getText().toString().trim();
                    if ("".equals(content) || content.length() == 0) {
                        iv_clear.setVisibility(View.GONE);
                    }else {
                        iv_clear.setVisibility(View.VISIBLE);
                    }
                }
            });
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text also fires afterTextChanged, which hides the button as
                    // well.
                    et_search.setText("");
                    iv_clear.setVisibility(View.GONE);
                    // Resets the key and reloads the first page unfiltered; the empty key needs no
                    // URL encoding, unlike in search().
                    skey="";
                    if(type.equals("0")){
                        dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000623&itemId=1&addparam_SKEY="+skey;
                    }else{
                        dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000625&itemId=1&addparam_SKEY="+skey;
                    }

                    setDataUrlHeader(dataUrlHeader);
                    loadFirstPage(true);
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search();
                    }
                    // Returning true consumes every editor action, not only search.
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


        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, picks the record; a tap on the header has id -1
                // under ListView's header wrapper and fails the bounds check.
                int index = (int) id;
                List<Map<String, Object>> records = theDataLoader.getWxDataList();
                if (records != null && index >= 0 && index < records.size()) {
                    Map<String, Object> recItem = records.get(index);
                    if (recItem != null) {
                        // An unread row ("是否已读" equal to "0") is set to "1" in the loaded data and
                        // the list is redrawn before navigating; nothing is sent to the server
                        // here.
                        if (TypeUtil.ObjToStrNotNull(recItem.get("是否已读")).equals("0")) {
                            theDataLoader.getWxDataList().get(index).put("是否已读", "1");
                            theListAdapter.notifyDataSetChanged();
                        }

                        String url = TypeUtil.ObjectToString(recItem.get("CLICK_URL"));
                        gotoWeb(url);
                    }
                }
            }
        });




    }

    public void gotoWeb(String url){
        String gotoUrl = "app://ba_web/?_URL=";

        if (url.startsWith("app://ba_web/?_URL=")) {
            url = url.replace("app://ba_web/?_URL=","");
        }
        String newUrl = gotoUrl + NetUtil.urlEncode(url);

        UserApp.gotoURL(getActivity(),newUrl);
    }

    /**
     * Trims the box text into skey and URL-encodes it into the data URL, so spaces or "&" in a
     * query stay inside the parameter; then reloads from the first page.
     */
    public void search(){
        String content = et_search.getText().toString().trim();
        if("".equals(content) || content.length() == 0){
            skey = "";
        }else {
            skey = content;
        }
        if(type.equals("0")){
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000623&itemId=1&addparam_SKEY="+NetUtil.urlEncode(skey);
        }else{
            dataUrlHeader = "/ct/utf8cv.nx?isWM=1&cvId=10000625&itemId=1&addparam_SKEY="+NetUtil.urlEncode(skey);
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

    /**
     * Builds a key like "UID=<id>&COUNT=<n>" from the user id and the APPROVAL_REFRESH update
     * count. When it equals the last key nothing reloads, so returning to the tab is free unless
     * the user or the counter changed.
     */
    public void checkRefreshData() {
        String uidCode = "UID="+ UserApp.curApp().getUserUniIdStr()+"&"+"COUNT="+UserApp.curApp().getDataUpdateCount("APPROVAL_REFRESH");
        if (lastUidCode.equals(uidCode)) return;
        lastUidCode = uidCode;

        // Both tabs pass "type=1" here; the tab difference lives in the dataUrlHeader set by
        // initParams.
        String parm = "type=1";
        initPgList(parm);
        loadFirstPage(true);

    }


    /**
     * Sets load-more from loadMoreEnable after each page arrives, before the base class handles
     * the data.
     */
    @Override
    protected void doPgDataLoaded() {
        xListView.setPullLoadEnable(loadMoreEnable);
        super.doPgDataLoaded();
    }
}
