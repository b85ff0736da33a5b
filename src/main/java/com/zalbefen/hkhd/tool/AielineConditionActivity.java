/*
 * Lets the user pick four query conditions (a location, a company, an airline and a time) and
 * returns them as JSON string extras to the activity that started it. Prior choices arrive as the
 * same four extras (POS, COMPANY, AIRLINE, TIME). They are parsed into the sel*Map fields, whose
 * 名称 value fills the matching EditText. Taps routed through urlEvt reach doExecUrlEx, which
 * fetches a list from the server when needed, shows it in a bottom menu and stores the tapped row;
 * the date comes back from ChooseCalendarActivity through onActivityResult. Airlines can be
 * fetched only after a company is chosen, because the company's ID is posted with that request,
 * and choosing a company clears the airline.
 */
package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.zalbefen.hkhd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AielineConditionActivity extends Activity {
    EditText et_pos,et_company,et_airline,et_time ;

    /**
     * Current selections, where null means no choice. Each is a row map from a fetched list,
     * except time, which onActivityResult builds holding only 名称. Each is what the query command
     * serializes back.
     */
    Map<String,Object> selPosMap,selCompanyMap,selAirlineMap,selTimeMap;
    /**
     * Caches of the last fetched lists. Location and company lists are reused while non-empty, but
     * airlines are fetched again on every open because they depend on the chosen company.
     */
    List<Map<String,Object>> locationList = new ArrayList<Map<String, Object>>();
    List<Map<String,Object>> companyList = new ArrayList<Map<String, Object>>();
    List<Map<String,Object>> airlineList = new ArrayList<Map<String, Object>>();

    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent()
    {
        @Override
        public boolean doExecUrl(Activity activity, View paramView, String s) {
            return doExecUrlEx(paramView, s);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aieline_condition);
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title","航线统计");
        // initView must run before initIntent, because initIntent writes prior selections into the
        // EditTexts that initView looks up.
        initView();
        initIntent();
    }

    private void initIntent(){
        Intent mIntent = getIntent();
        String pos = TypeUtil.ObjToStrNotNull(mIntent.getStringExtra("POS"));
        String company = TypeUtil.ObjToStrNotNull(mIntent.getStringExtra("COMPANY"));
        String airline = TypeUtil.ObjToStrNotNull(mIntent.getStringExtra("AIRLINE"));
        String time = TypeUtil.ObjToStrNotNull(mIntent.getStringExtra("TIME"));
        // An absent extra becomes "" here, so its selection field stays null and its EditText is
        // left as the layout set it.
        if(!pos.equals("")){
            selPosMap = TypeUtil.jsonStrToMap(pos);
            et_pos.setText(TypeUtil.ObjToStrNotNull(selPosMap.get("名称")));
        }
        if(!company.equals("")){
            selCompanyMap = TypeUtil.jsonStrToMap(company);
            et_company.setText(TypeUtil.ObjToStrNotNull(selCompanyMap.get("名称")));
        }
        if(!airline.equals("")){
            selAirlineMap = TypeUtil.jsonStrToMap(airline);
            et_airline.setText(TypeUtil.ObjToStrNotNull(selAirlineMap.get("名称")));
        }
        if(!time.equals("")){
            selTimeMap = TypeUtil.jsonStrToMap(time);
            et_time.setText(TypeUtil.ObjToStrNotNull(selTimeMap.get("名称")));
        }

    }
    private void initView(){
        et_pos = (EditText) findViewById(R.id.et_pos);
        et_company = (EditText) findViewById(R.id.et_company);
        et_airline = (EditText) findViewById(R.id.et_airline);
        et_time = (EditText) findViewById(R.id.et_time);
    }
    /**
     * Dispatches by URL prefix. Each recognized command returns true, and anything else returns
     * false so the caller can handle it.
     */
    private boolean doExecUrlEx(View v,String url){
        if(url.startsWith("cmd://choosePos/")){
            // A non-empty cached list opens the dialog at once; otherwise getLocation fetches it,
            // and Location_DataLoaded opens the dialog when the data arrives.
            if(locationList!=null&&locationList.size()>0){
                showLocationDialog();
            }else{
                getLocation();
            }
            return true;
        }

        if(url.startsWith("cmd://chooseCompany/")){
            if(companyList!=null&&companyList.size()>0){
                showCompanyDialog();
            }else{
                getCompanys();
            }
            return true;
        }
        if(url.startsWith("cmd://chooseAirline/")){

            // The airline request posts the selected company's ID, so with no company chosen only
            // a toast is shown.
            if(selCompanyMap!=null){
                getAirlines();
            } else {
                UserApp.showToast(this,"请选择航司");
            }
            return true;
        }
        if(url.startsWith("cmd://chooseDate/")){
            // Request code 1001 is the value onActivityResult checks before it accepts the picked
            // date.
            UserApp.callAppURL(this, "act://" + ChooseCalendarActivity.class.getName() + "/?actRequestCode=1001");
            return true;
        }
        if(url.startsWith("cmd://query/")){
            Intent mIntent = new Intent();

            // Unselected conditions go out as null extras; the receiver sets a condition to null
            // unless it reads a non-empty string.
            mIntent.putExtra("POS",selPosMap==null?null:TypeUtil.mapToJsonStr(selPosMap));
            mIntent.putExtra("COMPANY",selCompanyMap==null?null:TypeUtil.mapToJsonStr(selCompanyMap));
            mIntent.putExtra("AIRLINE",selAirlineMap==null?null:TypeUtil.mapToJsonStr(selAirlineMap));
            mIntent.putExtra("TIME",selTimeMap==null?null:TypeUtil.mapToJsonStr(selTimeMap));
            // The caller replaces its conditions only on RESULT_OK with these extras, and finish
            // hands control back to it.
            setResult(RESULT_OK, mIntent);
            finish();
            return true;
        }
        return false;
    }
    private void getLocation(){
        CtUrlDataLoader ctdl = new CtUrlDataLoader();
        ctdl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(AielineConditionActivity.this, "错误", msg);
            }

            @Override
            public void onDataLoaded(CtDataLoader dldr) {
                // Only resultCode "0" passes the data on; any other code ends with no dialog and
                // no message.
                if (dldr.resultCode.equals("0")) {
                    Location_DataLoaded(dldr.dataMap);
                }
            }
        });

        // init comes first, then the URL and flags are set, and loadData is called last so the
        // request is built with them.
        ctdl.init(this, 1);
        ctdl.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13887&itemId=1";
        ctdl.showProgress = true;
        ctdl.cacheExpireTm = 0;
        ctdl.loadData();
    }
    private void getCompanys(){
        CtUrlDataLoader ctdl = new CtUrlDataLoader();
        ctdl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(AielineConditionActivity.this, "错误", msg);
            }

            @Override
            public void onDataLoaded(CtDataLoader dldr) {
                if (dldr.resultCode.equals("0")) {
                    Company_DataLoaded(dldr.dataMap);
                }
            }
        });

        ctdl.init(this, 1);
        ctdl.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13923&itemId=1";
        ctdl.showProgress = true;
        ctdl.cacheExpireTm = 0;
        ctdl.loadData();
    }
    private void getAirlines(){
        CtUrlDataLoader ctdl = new CtUrlDataLoader();
        ctdl.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {
            }

            @Override
            public void onDataCanceled() {
            }

            @Override
            public void onDataError(String msg) {
                UserApp.showMessage(AielineConditionActivity.this, "错误", msg);
            }

            @Override
            public void onDataLoaded(CtDataLoader dldr) {
                if (dldr.resultCode.equals("0")) {
                    Airline_DataLoaded(dldr.dataMap);
                }
            }
        });

        ctdl.init(this, 1);
        ctdl.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13883&itemId=1";
        Map<String,Object> paramMap = new HashMap<String, Object>();
        // selCompanyMap is non-null here because doExecUrlEx calls this method only after checking
        // it; its ID is sent as addparam_A.
        paramMap.put("addparam_A",TypeUtil.ObjToStrNotNull(selCompanyMap.get("ID")));
        ctdl.postParams = paramMap;

        ctdl.showProgress = true;
        ctdl.cacheExpireTm = 0;
        ctdl.loadData();
    }
    /**
     * Rows come from the itemList entry. A null map, or a missing or empty list, leaves the cache
     * untouched and opens no dialog.
     */
    private void Location_DataLoaded(Map<String,Object> dataMap){
        if (dataMap != null) {
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if(list!=null&&list.size()>0){
                locationList.clear();
                locationList.addAll(list);
                showLocationDialog();
            }
        }
    }
    private void showLocationDialog(){
        // The menu labels each row by its 名称 value, and the click position indexes this same
        // locationList, so the list must not change while the dialog is open.
        DialogBottomMenu locationDialog = new DialogBottomMenu(this, locationList, "名称");
        locationDialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                selPosMap = locationList.get(position);
                et_pos.setText(TypeUtil.ObjToStrNotNull(selPosMap.get("名称")));
            }
        });
        UserApp.showDialog(locationDialog);
    }
    private void Company_DataLoaded(Map<String,Object> dataMap){
        if(dataMap!=null){
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if(list!=null&&list.size()>0){
                companyList.clear();
                companyList.addAll(list);
                showCompanyDialog();
            }
        }
    }
    private void showCompanyDialog(){
        DialogBottomMenu companyDialog = new DialogBottomMenu(this,companyList,"名称");
        companyDialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                selCompanyMap = companyList.get(position);
                et_company.setText(TypeUtil.ObjToStrNotNull(selCompanyMap.get("名称")));
                // The airline is cleared because it came from the previous company's list.
                et_airline.setText("");
                selAirlineMap = null;
            }
        });
        UserApp.showDialog(companyDialog);
    }
    private void Airline_DataLoaded(Map<String,Object> dataMap){
        if(dataMap!=null){
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            if(list!=null&&list.size()>0){
                airlineList.clear();
                airlineList.addAll(list);
                showAirlineDialog();
            }
        }
    }
    private void showAirlineDialog(){
        DialogBottomMenu airlineDialog = new DialogBottomMenu(this,airlineList,"名称");
        airlineDialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int position) {
                selAirlineMap = airlineList.get(position);
                et_airline.setText(TypeUtil.ObjToStrNotNull(selAirlineMap.get("名称")));
            }
        });
        UserApp.showDialog(airlineDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 1001 is taken; a cancel keeps the previous time.
        if (resultCode == RESULT_OK &&requestCode == 1001) {
            if(data!=null){
                String time = data.getStringExtra("date");
                UserApp.showToast(time);
                et_time.setText(time);
                // The time is wrapped in a map keyed 名称 so that it serializes and displays like
                // the other selections; it carries no ID.
                Map<String,Object> timeMap= new HashMap<String,Object>();
                timeMap.put("名称",time);
                selTimeMap = timeMap;
            }
        }
    }
    /**
     * Parses strDate with the given pattern, or with "yyyy-MM-dd " (note the trailing space) when
     * the pattern is null or empty. A parse failure prints the message and returns null.
     */
    private Date getDateByStr(String strDate,String formater){
        SimpleDateFormat format = null;
        if(formater!=null&&!formater.equals("")){
            format = new SimpleDateFormat(formater);
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd ");
        }
        Date date = null;
        try{
            date = format.parse(strDate);
        }catch (ParseException e) {
            System.out.println(e.getMessage());
        }

        return date;
    }
    /**
     * Returns "" when the date or the pattern is null, so a failed parse upstream ends as "".
     */
    private String getDateStrByFormat(Date date,String format){
        String strDate = "";
        if(date!=null&&format!=null){
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            strDate = sdf.format(date);
            if(strDate==null){
                strDate = "";
            }

        }
        return  strDate;
    }
    //将一种格式的日期字符串变为另一种格式的日期字符串
    private String changeDateStrFormat(String srcDateStr,String srcFormat,String destFormat){
        String destDateStr = "";
        // An unparseable source gives a null Date here, which getDateStrByFormat turns into "".
        Date date = getDateByStr(srcDateStr,srcFormat);
        destDateStr = getDateStrByFormat(date,destFormat);

        return destDateStr;
    }
}
