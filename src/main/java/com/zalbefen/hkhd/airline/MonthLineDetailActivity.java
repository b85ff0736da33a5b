/*
 * Shows a monthly route detail screen: a date and port header above a paged job list whose rows
 * are drawn by MonthLineHelper, plus a port picker filled from a server item list. The list is set
 * up and its first page loaded in initView, while the location request runs alongside and fills
 * the port label when it returns. Choosing a port in the bottom menu, or a month through the
 * calendar activity (request code 1001), writes the choice back into this activity's intent
 * extras, updates the header and reloads the first page.
 */
package com.zalbefen.hkhd.airline;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.BaseFontActivity;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;
import com.lorrazo.wsoa_job.WsoaJobListFragment;
import com.zalbefen.hkhd.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MonthLineDetailActivity extends BaseFontActivity {

    private CtPgListFragment frgWxList;
    private TextView tvDate;
    private TextView tvPort;
    private String date;
    private String port;
    private List<Map<String, Object>> locationList = new ArrayList<>();

    @Override
    protected void initIntent() {
        super.initIntent();
        // Both extras are read once here; curSelPort later compares the location IDs against this
        // port value.
        date = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("DATE"));
        port = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("PORT"));
    }

    @Override
    protected void initView() {
        CtActEnvHelper.setViewValue(this, "middle_title", "月度航线详情");
        tvDate = (TextView)findViewById(R.id.tv_arriveTime) ;
        tvPort = (TextView)findViewById(R.id.tv_port) ;
        // This local shadows the date field, so the label shows the current day as yyyy-MM-dd, not
        // the DATE extra.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        tvDate.setText(date);
        tvPort.setText(port);

        frgWxList = (WsoaJobListFragment) findCtListFragmentById(R.id.frg_wxlist);
        ((WsoaJobListAdapter)frgWxList.theListAdapter).msgViewHelper = new MonthLineHelper();
        frgWxList.theUrlEvt = this.urlExt;
        // initPgList is called before loadFirstPage so the first request carries the type=1
        // parameter.
        frgWxList.initPgList("type=1");
        frgWxList.loadFirstPage(true);

        // Runs after the list load has started; the port label is only resolved once this response
        // arrives.
        getLocation();
    }

    private void getLocation(){
        CtUrlDataLoader dataLoader = new CtUrlDataLoader();
        dataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader loader) {
                // Only result code "0" is handled; any other code is dropped without a message.
                if(loader.resultCode.equals("0")){
                    Location_DataLoaded(loader.dataMap);
                }
            }
            @Override
            public void afterFetchData() {
            }
            @Override
            public void onDataError(String errInfo) {
                UserApp.showMessage(MonthLineDetailActivity.this,"错误", errInfo);
            }
            @Override
            public void onDataCanceled() {
            }
        });
        dataLoader.init(this, 1);
        dataLoader.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13887&itemId=1";
        dataLoader.showProgress = true;
        dataLoader.cacheExpireTm = 0l;
        dataLoader.loadData();
    }

    private void Location_DataLoaded(Map<String, Object> dataMap) {
        if (dataMap==null) return;
        //设置查询条件
        List<Map<String,Object>> typeList = TypeUtil.CastToList_SO(dataMap.get("itemList"));
        // A missing or empty itemList keeps the previous locations and leaves the port label
        // unchanged.
        if (typeList!=null && typeList.size()>0) {
            locationList.clear();
            locationList.addAll(typeList);
            curSelPort();
        }
    }

    private void showLocationDialog() {
        // With no locations yet, the else branch refetches instead of opening the menu, so the
        // user has to tap again after the load finishes.
        if (locationList != null && locationList.size() > 0) {
            DialogBottomMenu titleMenu = new DialogBottomMenu(MonthLineDetailActivity.this, locationList, "名称");
            titleMenu.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
                @Override
                public void onClickMenuItem(int position) {

                    // The chosen row's ID replaces the PORT extra, and its 名称 value becomes the
                    // label.
                    getIntent().putExtra("PORT", TypeUtil.ObjectToString(locationList.get(position).get("ID")));
                    tvPort.setText(TypeUtil.ObjectToString(locationList.get(position).get("名称")));
                    frgWxList.loadFirstPage(true);

                }
            });
            UserApp.showDialog(titleMenu);
        }else{
            getLocation();
        }

    }

    private void curSelPort() {
        // An empty port, or no locations, shows "-全部-". Otherwise the label is only changed when a
        // row matches.
        if (port.equals("") || locationList == null || locationList.size() <= 0) {
            tvPort.setText("-全部-");
        }else{

            for(int i = 0;i < locationList.size();i ++){
                // port.equals on the raw map value matches only when ID is stored as an equal
                // String; if several rows match, the last one's name wins.
                if(port.equals(locationList.get(i).get("ID"))){
                    tvPort.setText(TypeUtil.ObjToStrNotNull(locationList.get(i).get("名称")));
                }
            }
        }
    }

    @Override
    protected boolean doExecUrlEx(View view, String url) {
        // Handles the two commands from the layout, date choice and port choice; any other URL
        // goes to the base class.
        if(url.startsWith("cmd://choose_date/")){
            UserApp.callAppURL(this,"act://"+ ChooseCalendarActivity.class.getName()+"/?actRequestCode=1001");
            return true;
        }else if (url.startsWith("cmd://choose_port/")) {
            showLocationDialog();
            return true;
        }
        return super.doExecUrlEx(view, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1001, the calendar launched by choose_date, is
        // handled.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            String resultDate = data.getStringExtra("date");
            DecimalFormat decimalFormat = new DecimalFormat("yyyyMM");
            StringBuilder sb = new StringBuilder();
            // Taking characters 0–3 and 5–6 turns a yyyy-MM-dd value into yyyyMM by dropping the
            // separator. A null extra or one shorter than seven characters throws here.
            sb.append(resultDate.substring(0,4));
            sb.append(resultDate.substring(5,7));
            UserApp.showToast(sb.toString());
            getIntent().putExtra("DATE",sb.toString());
            tvDate.setText(resultDate);

            // The label keeps the full returned text, while the DATE extra holds the yyyyMM form.
            frgWxList.loadFirstPage(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_month_line_detail;
    }
}
