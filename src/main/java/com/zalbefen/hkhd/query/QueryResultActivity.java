/*
 * Shows results for a date as a grid of days loaded from the server above a paged list fragment.
 * The current date is kept as the activity's own Intent extra "DATE": it starts as the caller's
 * value and is replaced by the first loaded day, a tapped day, or a date returned by the calendar
 * screen. Each replacement is followed by reloading the list's first page. Day data arrives
 * through CtUrlDataLoader callbacks into dataList, which the day adapter is built over.
 */
package com.zalbefen.hkhd.query;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;
import com.lorrazo.wsoa_job.WsoaJobListFragment;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.ship.DateAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryResultActivity extends CtFragmentActivity {

    private static final String TAG = "QueryResultActivity";

    private CtPgListFragment frgWxList;
    private GridView lv_date;
    private DateAdapter adapter;

    /**
     * Days from the last non-empty load; the adapter is built over this same list, so it is
     * cleared and refilled in place.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    private List<Map<String, Object>> locationList = new ArrayList<>();

    private String selDate;

    /**
     * User id and DTID captured at creation, later compared in checkIfCityChanged.
     */
    private String lastUidCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&DTID=" + UserApp.curApp().getBaUserId();

    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity activity, View view, String url) {
            return doExecUrlEx(view, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hkhd_queryresult);

        CtActEnvHelper.createCtTagUI(this, null, urlEvt);

        initEvent();

        initView();
    }

    private void initEvent() {

        selDate = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("DATE"));

    }

    private void initView() {

        CtActEnvHelper.setViewValue(this, "middle_title", "查询结果");

        lv_date = (GridView) findViewById(R.id.lv_date);

        // The casts expect the fragment in frg_wxlist to be a WsoaJobListFragment with a
        // WsoaJobListAdapter; any other type throws ClassCastException here.
        frgWxList = (WsoaJobListFragment) this.findCtListFragmentById(R.id.frg_wxlist);
        ((WsoaJobListAdapter) frgWxList.theListAdapter).msgViewHelper = new QueryResultHelper();
        frgWxList.theUrlEvt = urlEvt;
        frgWxList.initPgList("type=1");
        // Day loading is asynchronous; the list's first page is requested in onDataLoadedEx once
        // days arrive.
        getDate(selDate);

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkIfCityChanged();
    }

    /**
     * Updates the stored id string when user or DTID differs from the last check; nothing else is
     * done on a change.
     */
    public void checkIfCityChanged() {
        String curCityCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&DTID=" + UserApp.curApp().getBaUserId();
        if (lastUidCode.equals(curCityCode))
            return;
        lastUidCode = curCityCode;
    }

    private void getDate(String date) {
        final CtUrlDataLoader urlLoader = new CtUrlDataLoader();
        CtDataLoader.OnCtDataEvent listener = new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataCanceled() {
            }

            @Override
            public void onDataError(String errMsg) {
                UserApp.showMessage(QueryResultActivity.this, "错误", errMsg);
            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                // Only result code "0" counts as success; other codes are dropped without a
                // message.
                if (loader.resultCode.equals("0")) {
                    Log.e(TAG, "onDataLoaded: " + loader.dataMap);
                    onDataLoadedEx(loader.dataMap);
                }

            }

            @Override
            public void afterFetchData() {
            }
        };
        urlLoader.setCtDataEvt(listener);
        urlLoader.init(this, 1);

        // The requested date is appended after "p_date:"; cacheExpireTm 0 and showProgress true
        // are set before loadData.
        urlLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=13863&itemId=1&addparam=p_date:" + date;
        urlLoader.showProgress = true;
        urlLoader.cacheExpireTm = 0;
        urlLoader.loadData();
    }

    @SuppressWarnings("unchecked")
    private void onDataLoadedEx(Map<String, Object> dataMap) {
        if (dataMap == null)
            return;
        List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));
        // A missing or empty itemList leaves the previous days, selection and list untouched.
        if (list != null && list.size() > 0) {
            dataList.clear();
            dataList.addAll(list);

            // The first load creates the adapter and click handler; later loads reuse the adapter
            // and only refresh it.
            if (adapter == null) {
                adapter = new DateAdapter(this, dataList);
                lv_date.setAdapter(adapter);
                lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tapped day's DAY value becomes the DATE extra, that cell is selected,
                        // and the list reloads from page one.
                        QueryResultActivity.this.getIntent().putExtra("DATE", TypeUtil.ObjectToString(dataList.get(position).get("DAY")));
                        adapter.setSelectedPosition(position);
                        frgWxList.loadFirstPage(true);

                    }
                });
            } else {
                adapter.setList(dataList);
                adapter.notifyDataSetChanged();
            }
            // After every non-empty load the first day is selected and its DAY becomes the current
            // date.
            getIntent().putExtra("DATE", TypeUtil.ObjectToString(dataList.get(0).get("DAY")));
            adapter.setSelectedPosition(0);
            frgWxList.loadFirstPage(true);
        }
    }

    private boolean doExecUrlEx(View view, String url) {

        if (url.startsWith("cmd://choose_date/")) {
            UserApp.callAppURL(this, "act://" + ChooseCalendarActivity.class.getName() + "/?actRequestCode=" + 1001);
            return true;
        } else if (url.startsWith("cmd://choose_location/")) {

            if (locationList != null) {
                locationList.size();
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1001 with a non-null Intent applies the picked date.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1001) {
                    if (data != null) {
                        String date = data.getStringExtra("date");
                        UserApp.showToast(date);
                        QueryResultActivity.this.getIntent().putExtra("DATE", date);
                        frgWxList.loadFirstPage(true);
                        if (adapter == null) {
                            adapter = (DateAdapter) lv_date.getAdapter();
                        }
                        if (adapter != null) {
                            // After a calendar pick the day adapter gets -1 as its selected
                            // position, which matches no cell.
                            adapter.setSelectedPosition(-1);
                        }
                    }

                }


                break;
        }


    }


}
