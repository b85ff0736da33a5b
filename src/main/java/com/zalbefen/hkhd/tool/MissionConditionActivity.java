/*
 * Condition screen for the mission list. It lets the user pick a position and a month, and sends
 * them back to the caller. The position choices are fetched from the server on the first tap and
 * cached in locationList for later taps. The month comes from a calendar activity whose yyyy-MM-dd
 * result is cut down to yyyy-MM. The query command returns POS, POSSHOW and DATE with RESULT_OK,
 * and any field not picked goes back as "". The POS, POSSHOW and DATE extras it reads on start
 * pre-fill the same fields.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionConditionActivity extends Activity {
    EditText et_pos;
    EditText et_time;
    String  selDate;
    /**
     * Starts empty rather than null, so the size check in doExecUrlEx decides whether to fetch.
     */
    List<Map<String, Object>> locationList = new ArrayList<>();
    List<Map<String, Object>> monthList ;
    /**
     * Holds the chosen position row. Its "ID" becomes POS and its "名称" becomes POSSHOW in the
     * query result. It stays null until the caller passes one in or the user picks one.
     */
    Map<String, Object> selPosMap ;
    Map<String, Object> selTimeMap ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_condition);
        CtActEnvHelper.createCtTagUI(this,null,urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title","航线任务");
        // initIntent must run after initView, because it writes into et_pos and et_time.
        initData();
        initView();
        initIntent();
    }

    private void initIntent() {
        Intent intent = getIntent();
        String pos = intent.getStringExtra("POS");
        String date = intent.getStringExtra("DATE");
        String posshow = intent.getStringExtra("POSSHOW");
        String dateshow = intent.getStringExtra("DATESHOW");
        // The position is pre-filled only when both the id and its display name are non-empty. The
        // caller's default empty pos therefore leaves the field blank and selPosMap null.
        if(!(pos==null)&&!pos.equals("")&&!(posshow==null)&& !posshow.equals("")){
            selPosMap = new HashMap<>();
            selPosMap.put("ID",pos);
            selPosMap.put("名称",posshow);
            et_pos.setText(posshow);
        }
        // A missing DATE becomes "", so selDate is never null when the query result is built.
        selDate = date==null?"":date;
        et_time.setText(selDate);
    }

    private void initView() {
        et_pos = (EditText) findViewById(R.id.et_pos);
        et_time = (EditText) findViewById(R.id.et_time);
    }

    /**
     * Builds twelve entries for the current year. Each has a "年月" key in year-month form with the
     * month unpadded, e.g. "<year>-3" for March, and a "名称" key with the month's name.
     */
    private void initData() {
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) +"";
        monthList = new ArrayList<>();
        for (int i = 1;i<13;i++){
            Map<String,Object> monthTime = new HashMap<>();
            monthTime.put("年月",year+"-"+i);
            switch (i){
                case 0:
                    monthTime.put("名称","-全年-");break;
                case 1:
                    monthTime.put("名称","一月");break;
                case 2:
                    monthTime.put("名称","二月");break;
                case 3:
                    monthTime.put("名称","三月");break;
                case 4:
                    monthTime.put("名称","四月");break;
                case 5:
                    monthTime.put("名称","五月");break;
                case 6:
                    monthTime.put("名称","六月");break;
                case 7:
                    monthTime.put("名称","七月");break;
                case 8:
                    monthTime.put("名称","八月");break;
                case 9:
                    monthTime.put("名称","九月");break;
                case 10:
                    monthTime.put("名称","十月");break;
                case 11:
                    monthTime.put("名称","十一月");break;
                case 12:
                    monthTime.put("名称","十二月");break;
            }
            monthList.add(monthTime);
        }
    }
    CtActEnvHelper.OnCtViewUrlExecEvent  urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theActivity, View theViewClicked, String theUrl) {
            return doExecUrlEx(theViewClicked,theUrl);
        }
    };

    /**
     * 操作事件处理
     * @param srcView 操作UI
     * @param theUrl 操作传递值
     * @return 是否消耗掉该事件（true:消耗 ; false: 传递到父UI）
     */
    private boolean doExecUrlEx(View srcView, String theUrl){
        if ((theUrl.startsWith("cmd://choosePos/"))) {
            //选择点
            //判断locationList  是否有数据
            if (locationList != null && locationList.size() > 0) {
                showLocationDialog();
            } else {
                getLocation();
            }
            return true;
        }
        if((theUrl.startsWith("cmd://chooseDate/"))){
            // The request code in the URL matches CHOOSEDATE, which is how onActivityResult
            // recognises the calendar's reply.
            UserApp.callAppURL(this, "act://"+ChooseCalendarActivity.class.getName()+"/?actRequestCode=1001");
            return true;
        }
        if ((theUrl.startsWith("cmd://query/"))) {
            Intent intent = new Intent();
            // The fields are sent as "" instead of being left out, so the caller can tell "not
            // chosen" apart by comparing with the empty string.
            intent.putExtra("POS",selPosMap == null?"":TypeUtil.ObjToStrNotNull(selPosMap.get("ID")));
            intent.putExtra("POSSHOW",selPosMap == null?"":TypeUtil.ObjToStrNotNull(selPosMap.get("名称")));
            intent.putExtra("DATE",TypeUtil.ObjToStrNotNull(selDate));
            // The result goes back to MissionCompleteActivity, which started this screen with
            // SETCONDITION.
            setResult(RESULT_OK,intent);
            finish();
            return true;
        }

        return false;
    }

    private void getLocation() {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String errMsg) {
                UserApp.showMessage(MissionConditionActivity.this, "错误", errMsg);
            }
            @Override
            public void onDataLoaded(CtDataLoader ctLoader) {
                // Only a result code of "0" fills the list. Any other code neither shows the
                // dialog nor reports anything.
                if(ctLoader.resultCode.equals("0")) {
                    Location_DataLoaded(ctLoader.dataMap);
                }
            }
            @Override
            public void afterFetchData() {
            }
            @Override
            public void onDataCanceled() {
            }
        });
        loader.init(MissionConditionActivity.this,1);
        // The position list always comes from this server endpoint.
        loader.custDataUrl = UserApp.getBaServerUrl()+"ct/utf8cv.nx?isWM=1&cvId=13887&itemId=1";
        loader.showProgress =true;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }
    private void Location_DataLoaded(Map<String, Object> dataMap) {
        if (dataMap != null) {
            List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));
            // An empty or missing itemList leaves the cache empty, so the next tap requests the
            // data again.
            if (list != null && list.size() > 0) {
                // The cache is cleared before the new rows are added, so a repeated load does not
                // double the entries.
                locationList.clear();
                locationList.addAll(list);
                showLocationDialog();
            }
        }
    }

    private void showLocationDialog() {
        // The dialog labels each row with its "名称" value, and the clicked index points into
        // locationList.
        DialogBottomMenu dialog = new DialogBottomMenu(MissionConditionActivity.this, locationList, "名称");
        dialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int i) {
                // The whole row map is kept, so the query can later read both its ID and its name.
                selPosMap = locationList.get(i);
                et_pos.setText(TypeUtil.ObjToStrNotNull(selPosMap.get("名称")));
            }
        });
        UserApp.showDialog(dialog);
    }

    private void showMonthDialog() {
        // Lists the twelve months built in initData and puts the chosen "年月" value into the time
        // field.
        DialogBottomMenu dialog = new DialogBottomMenu(MissionConditionActivity.this, monthList, "名称");
        dialog.setmItemOnCliskListener(new DialogBottomMenu.MenuItemOnClickListener() {
            @Override
            public void onClickMenuItem(int i) {
                selTimeMap = monthList.get(i);
                et_time.setText(TypeUtil.ObjToStrNotNull(selTimeMap.get("年月")));
            }
        });
        UserApp.showDialog(dialog);
    }
    /**
     * Matches the actRequestCode sent to the calendar activity.
     */
    final  static  int CHOOSEDATE = 1001;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == CHOOSEDATE){
                    if (data == null){
                        return;
                    }
                    // The calendar returns its day in yyyy-MM-dd form. It is reduced to yyyy-MM
                    // here, e.g. a day of the 15th in March becomes "<year>-03" with the month
                    // padded. A string that fails to parse ends up as "".
                    String date = data.getStringExtra("date");
// 得到指定模范的时间
                    date = changeDateStrFormat(date,"yyyy-MM-dd","yyyy-MM");
                    UserApp.showToast(date);
                    selDate = date;
                    et_time.setText(selDate);
                }
                break;
        }
    }

    /**
     * 得到指定模范的时间
     */
    private Date getDateByStr(String date, String pattern) {
        // A null or empty pattern falls back to the default day pattern.
        SimpleDateFormat sdf = null;
        if (pattern == null || pattern.equals("")) {
            sdf = new SimpleDateFormat("yyyy-MM-dd ");
        } else {
            sdf = new SimpleDateFormat(pattern);
        }
        Date d = null;
        // A ParseException is only printed, and the method returns null.
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
        }
        return d;
    }
    /**
     * 得到指定模范的时间
     */
    private String getDateStrByFormat(Date date, String pattern) {
        String d = "";
        // A null date from a failed parse gives "", so changeDateStrFormat returns "" instead of
        // throwing.
        if (date == null || pattern == null) {
            return "";
        }

        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat(pattern);
        d = sdf.format(date);
        if (d == null) {
            d = "";
        }
        return d;
    }
    /**
     * 时间格式转化.
     *
     * @param oldPattern
     *            如yyyy-MM-dd或yyyy/MM/dd /等
     * @param newPattern
     *            如yyyy-MM-dd或yyyy/MM/dd /等
     */
    private String changeDateStrFormat(String dateStr, String oldPattern,
                                       String newPattern) {
        // Parses with the old pattern, then formats with the new one; the result is "" whenever
        // the parse fails.
        Date d = getDateByStr(dateStr, oldPattern);
        return getDateStrByFormat(d, newPattern);
    }

}
