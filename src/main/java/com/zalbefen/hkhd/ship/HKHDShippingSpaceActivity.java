package com.zalbefen.hkhd.ship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_account.bookInfo.QueryDialog;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.query.QueryResultActivity;
import com.zalbefen.hkhd.widget.ViewListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HKHDShippingSpaceActivity extends CtFragmentActivity {
    /**
     * The same list object is held by DateAdapter, so it is refilled in place rather than
     * replaced.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    private DateAdapter adapter;
    private GridView lv_date;
    private TextView tvPort;
    private TextView tvArriveTime;

    /**
     * Cached picker rows; a non-empty list skips the network fetch on the next tap.
     */
    private List<Map<String, Object>> locationList = new ArrayList<>();
    private List<Map<String, Object>> portList = new ArrayList<>();

    private CtPgListFragment frgWxList;
    /**
     * Built when the activity object is created, from the user's unique id and base user id.
     */
    private String lastUidCode= "UID="+UserApp.curApp().getUserUniIdStr()+"&DTID="+UserApp.curApp().getBaUserId();

    /**
     * urlEvt is registered with the tag UI before initView, which hands the same handler to the
     * list fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hkhd_shipspace);
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);
        initView();
    }
    private void initView() {
        CtActEnvHelper.setViewValue(this, "middle_title", "仓位播报");
        lv_date = (GridView) findViewById(R.id.lv_date);

        tvPort = (TextView) findViewById(R.id.tv_port);
        tvArriveTime = (TextView) findViewById(R.id.tv_arriveTime);

        // The cast that follows relies on the fragment's adapter being a WsoaJobListAdapter, and
        // ShippingSpaceHelper is set as its msgViewHelper.
        frgWxList = (ViewListFragment) findCtListFragmentById(R.id.frg_wxlist);
        ((WsoaJobListAdapter) frgWxList.theListAdapter).msgViewHelper = new ShippingSpaceHelper();
        frgWxList.theUrlEvt = urlEvt;
        // Starts the fragment with the "type=1" parameter string.
        frgWxList.initPgList("type=1");

        // Empty values mean no port or location has been picked yet, and the label shows "-全部-" to
        // match.
        getIntent().putExtra("NUM", "");
        getIntent().putExtra("PORT", "");
        tvPort.setText("-全部-");

        // Today's date in yyyy-MM-dd is used only until the date list arrives and its first "DAY"
        // replaces it.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String date = df.format(new Date());
        getIntent().putExtra("DATE", date);
        tvArriveTime.setText(date);
        getDate();


    }

    /**
     * onResume also runs after onCreate, so the first page is requested at start and again
     * whenever the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        frgWxList.loadFirstPage(true);
    }

    /**
     * Compares the current user code with the stored one and, when they differ, only records the
     * new code.
     */
    public void checkIfCityChanged() {
        String curUidCode="UID="+UserApp.curApp().getUserUniIdStr()+"&DTID="+UserApp.curApp().getBaUserId();
        if(lastUidCode.equals(curUidCode))
            return;
        lastUidCode=curUidCode;
    }
    /**
     * Fetches the selectable dates. Only a result code of "0" reaches onDataLoadedEx; other codes
     * are ignored, and errors are shown in a message dialog.
     */
    private void getDate() {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String errInfo) {
                UserApp.showMessage(HKHDShippingSpaceActivity.this, "错误", errInfo);
            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {

                if (loader.resultCode.equals("0")) {
                    onDataLoadedEx(loader.dataMap);

                }
            }
        });
        loader.init(this, 1);
        loader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=13863&itemId=1";

        loader.showProgress = true;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }

    /**
     * Same loader pattern as getDate; on success the rows go to Location_DataLoaded, which caches
     * them and opens the picker.
     */
    private void getLocation() {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String errInfo) {
                UserApp.showMessage(HKHDShippingSpaceActivity.this, "错误", errInfo);
            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (loader.resultCode.equals("0")) {
                    Location_DataLoaded(loader.dataMap);
                }
            }
        });
        loader.init(this, 1);
        loader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=13887&itemId=1";

        loader.showProgress = true;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }

    private void getData(Map<String,Object>params) {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String errInfo) {
                UserApp.showMessage(HKHDShippingSpaceActivity.this, "错误", errInfo);
            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (loader.resultCode.equals("0")) {
                    Location_DataLoaded(loader.dataMap);
                }
            }
        });
        loader.init(this, 1);
        loader.custDataUrl = UserApp.getBaServerUrl() + "ct/viewCvtlist.nx?&cvtid=14603";
        loader.postParams=params;
        loader.showProgress = true;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }
    /**
     * A missing or empty item list leaves the cached rows untouched and opens no dialog.
     */
    private void Location_DataLoaded(Map<String, Object> dataMap) {
        if (dataMap != null) {
            List<Map<String, Object>> itemList = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if (itemList != null && itemList.size() > 0) {
                locationList.clear();
                locationList.addAll(itemList);
                showLocationDialog();
            }
        }
    }

    /**
     * Menu rows are labelled by their "名称" value, and the position passed back indexes
     * locationList.
     */
    private void showLocationDialog() {
        DialogBottomMenu dialog = new DialogBottomMenu(HKHDShippingSpaceActivity.this, locationList, "名称");
        dialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                Intent intent = HKHDShippingSpaceActivity.this.getIntent();
                String num = TypeUtil.ObjectToString(locationList.get(position).get("ID"));
                String port = TypeUtil.ObjectToString(locationList.get(position).get("名称"));
                intent.putExtra("NUM", num);
                tvPort.setText(port);
                frgWxList.loadFirstPage(true);
            }
        });
        UserApp.showDialog(dialog);
    }

    /**
     * Fetches the port list with addparam p_type:1; on a "0" result a non-empty list is cached and
     * the picker opened, and other result codes do nothing.
     */
    private void getPort() {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String errInfo) {
                UserApp.showMessage(HKHDShippingSpaceActivity.this, "错误", errInfo);
            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                if (loader.resultCode.equals("0")) {
                    List<Map<String, Object>> itemList = TypeUtil.CastToList_SO(loader.dataMap.get("itemList"));
                    if (itemList != null && itemList.size() > 0) {
                        portList.clear();
                        portList.addAll(itemList);
                        showPortDialog();
                    }

                }
            }
        });
        loader.init(this, 1);
        loader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=13843&itemId=1&addparam=p_type:1";

        loader.showProgress = true;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }

    /**
     * Rows are labelled by their "三字代码" value, and the chosen position indexes portList.
     */
    private void showPortDialog() {
        DialogBottomMenu dialog = new DialogBottomMenu(HKHDShippingSpaceActivity.this, portList, "三字代码");
        dialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                Intent intent = HKHDShippingSpaceActivity.this.getIntent();
                String num = TypeUtil.ObjectToString(portList.get(position).get("ID"));
                String port = TypeUtil.ObjectToString(portList.get(position).get("三字代码"));
                // Both "NUM" (the row's "ID") and "PORT" (its code) change here, and the label
                // shows the same code.
                intent.putExtra("NUM", num);
                intent.putExtra("PORT", port);
                tvPort.setText(TypeUtil.ObjectToString(portList.get(position).get("三字代码")));
                frgWxList.loadFirstPage(true);
            }
        });
        UserApp.showDialog(dialog);
    }

    /**
     * Refills the date grid from the response; a missing or empty item list changes nothing and
     * keeps the earlier dates and selection.
     */
    private void onDataLoadedEx(Map<String, Object> dataMap) {
        if (dataMap != null) {
            List<Map<String, Object>> itemList = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if (itemList != null && itemList.size() > 0) {
                dataList.clear();
                dataList.addAll(itemList);
                // The adapter and its click handler are created only on the first load; later
                // loads reuse them.
                if(adapter==null){
                    adapter = new DateAdapter(HKHDShippingSpaceActivity.this, dataList);
                    lv_date.setAdapter(adapter);
                    lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                            // A tap stores that row's "DAY" as "DATE", moves the highlight and
                            // reloads the list.
                            Intent intent = HKHDShippingSpaceActivity.this.getIntent();
                            String date = TypeUtil.ObjectToString(dataList.get(position).get("DAY"));
                            intent.putExtra("DATE", date);
                            adapter.setSelectedPosition(position);
                            frgWxList.loadFirstPage(true);
                        }
                    });
                }else{
                    // dataList is already the adapter's list, so this call and the notify mainly
                    // trigger a redraw.
                    adapter.setList(dataList);
                    adapter.notifyDataSetChanged();
                }
                // Every successful load resets the selection to the first date and reloads the
                // list for it, replacing any date stored earlier, including today's date from
                // initView.
                adapter.setSelectedPosition(0);
                Map<String, Object> map = dataList.get(0);
                getIntent().putExtra("DATE", TypeUtil.ObjectToString(map.get("DAY")));
                frgWxList.loadFirstPage(true);
            }
        }

    }

    /**
     * Passes every URL from the tag UI to doExecUrlEx.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity aBelongAct, View aView, String aUrl) {
            return doExecUrlEx(aView , aUrl);
        }
    };
    /**
     * Returns true only for the three command prefixes below; each test uses startsWith, so
     * anything after the prefix is ignored.
     */
    private boolean doExecUrlEx(View aView ,String aUrl)
    {
        if (aUrl.startsWith("cmd://choose_date/")) {
            // The calendar's answer returns to onActivityResult under request code 1001.
            UserApp.callAppURL(HKHDShippingSpaceActivity.this, "act://" + ChooseCalendarActivity.class.getName() + "/?actRequestCode=1001");
            return true;}
        if (aUrl.startsWith("cmd://port/")) {
            // A cached list opens its menu at once; otherwise the fetch opens it when the data
            // arrives.
            if (portList != null && portList.size() > 0) {
                showPortDialog();
            } else {
                getPort();
            }
            return true;
        }
        if (aUrl.startsWith("cmd://choose_location/")) {
            if (locationList != null && locationList.size() > 0) {
                showLocationDialog();
            } else {
                getLocation();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                // A missing result intent ends the method without any change.
                if (data == null) return;
                String date = data.getStringExtra("date");
                UserApp.showToast(date);
                // The picked date is shown in a toast, stored as "DATE", used to reload the list
                // and written to the date label.
                getIntent().putExtra("DATE", date);
                frgWxList.loadFirstPage(true);
                tvArriveTime.setText(date);
            }
            // Stores the returned "Id" and "三字代码" on the intent, then opens a QueryDialog
            // prefilled from the date label and the saved global parameters.
            if(requestCode==1002){
                if (data == null) return;

                String Id = data.getStringExtra("Id");
                String address = data.getStringExtra("三字代码");
                Intent intent = getIntent();
                intent.putExtra("Id", Id);
                intent.putExtra("EndPort", address);
                QueryDialog dialog = new QueryDialog(HKHDShippingSpaceActivity.this);
                dialog.setDate(tvArriveTime.getText().toString().trim());
                dialog.setPort(TypeUtil.ObjToStrNotNull(UserApp.curApp().getGParamValue("目的港")));
                dialog.setWeight(TypeUtil.ObjToStrNotNull(UserApp.curApp().getGParamValue("重量")));
                dialog.setVolume(TypeUtil.ObjToStrNotNull(UserApp.curApp().getGParamValue("体积")));
                dialog.setNum(TypeUtil.ObjToStrNotNull(UserApp.curApp().getGParamValue("件数")));
                dialog.setAddress(address);
                dialog.setOkOnclickListener(new QueryDialog.onOkOnclickListener() {
                    @Override
                    public void onOkClick(String StartPort, String EndPort, String DATE, String Weight, String Volume, String Num) {
                        // On confirm, the entered values go to QueryResultActivity as extras;
                        // "PortType", "Type", "No" and "OnlyBook" are left empty and "dataType" is
                        // "json".
                        Intent intent = new Intent(HKHDShippingSpaceActivity.this, QueryResultActivity.class);
                        intent.putExtra("StartPort", StartPort.trim());
                        intent.putExtra("EndPort", EndPort);
                        intent.putExtra("件数", Num);
                        intent.putExtra("DATE", DATE);
                        intent.putExtra("PortType", "");
                        intent.putExtra("Weight", Weight);
                        intent.putExtra("Volume", Volume);
                        intent.putExtra("Type", "");
                        intent.putExtra("No", "");
                        intent.putExtra("OnlyBook", "");
                        intent.putExtra("dataType", "json");
                        // Weight, volume, count and date are saved as global parameters, the same
                        // keys the dialog reads its prefill from next time, apart from the date.
                        UserApp.curApp().setGParamValue("重量", Weight);
                        UserApp.curApp().setGParamValue("体积", Volume);
                        UserApp.curApp().setGParamValue("件数", Num);
                        UserApp.curApp().setGParamValue("交货日期", DATE);
                        startActivity(intent);
                    }
                });
                UserApp.showDialog(dialog);
            }
        }
    }

}
