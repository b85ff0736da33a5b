package com.zalbefen.hkhd.query;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.ba.ctact.CvActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.widget.FullDecorator;
import com.zalbefen.hkhd.widget.SpaceDecorator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultDetailActivity extends CvActivity implements OnDateSelectedListener {

    private MaterialCalendarView calendarView;
    /**
     * First and last day of the current month as yyyy-MM-dd, set in initCalendarData and posted as
     * the space-query range.
     */
    private String startTime, endTime;
    private ListView lv_airLine;
    private AirLineAdapter airLineAdapter;
    private List<Map<String, Object>> airLineList;
    /**
     * Filled from Intent extras in initIntent; headEndPort goes to both requests, the rest to
     * getAirInfo only.
     */
    private String freightId, headEndPort, portStartPort, priceGroup, route, transportModeGroup, airDate;
    private String id, lineNo, airNo;
    private String startPort, endPort, type;
    private Button btn_next;

    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity activity, View v, String url) {

            return doExecUrlEx(v, url);
        }
    };

    /**
     * A non-null Intent keeps its extras and only has its target class set; a null one is replaced
     * by an empty Intent for this screen.
     */
    public static void actionStart(Context context, Intent intent) {
        if (intent != null)
            intent.setClass(context, ResultDetailActivity.class);
        else
            intent = new Intent(context, ResultDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hkhd_result_detail);
        CtActEnvHelper.createCtTagUI(this, null, this.urlEvt);

        initIntent();
        initView();


    }

    private void initIntent() {
        id = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("ID"));
        airDate = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("航班日期"));
        startPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("起始港"));
        // endPort and, further down, headEndPort both come from the 头程目的港 extra.
        endPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("头程目的港"));
        airNo = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("航司编号"));
        lineNo = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("航线编号"));
        type = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("类别"));
        String 国内口岸中转费 = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("国内口岸中转费"));
        // The fee is shown in red only when it is neither "-" nor empty; otherwise the view keeps
        // its layout text. The lookup works here because setContentView has already run.
        if (!国内口岸中转费.equals("-") && !TextUtils.isEmpty(国内口岸中转费)) {
            TextView tv_inland_truck_cost = (TextView) findViewById(R.id.tv_inland_truck_cost);
            tv_inland_truck_cost.setTextColor(ContextCompat.getColor(this, R.color.color_red));
            tv_inland_truck_cost.setText("￥" + 国内口岸中转费 + "/kg");
        }

        freightId = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("头程运价编号"));
        headEndPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("头程目的港"));
        portStartPort = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("口岸起始港"));
        priceGroup = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("运价组合"));
        transportModeGroup = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("运输方式组合"));
        route = TypeUtil.ObjToStrNotNull(getIntent().getStringExtra("路线"));
    }

    private void initView() {
        CtActEnvHelper.setViewValue(this, "middle_title", "详情");

        // initCalendarData also starts the space request, so the calendar must be found before it
        // is called.
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        initCalendarData();

        lv_airLine = findViewById(R.id.lv_lineInfo);
        airLineList = new ArrayList<>();
        airLineAdapter = new AirLineAdapter(this, airLineList);
        // Inflated without a parent and added as a non-data first row before the adapter is set.
        View header = getLayoutInflater().inflate(R.layout.act_hkhd_result_air_item_header, null);
        lv_airLine.addHeaderView(header);
        lv_airLine.setAdapter(airLineAdapter);

        btn_next = findViewById(R.id.btn_next);
        // Same colour rule as the result rows, but the orange and grey buttons read 预订 instead of
        // 询价.
        if (type.equals("2") || type.equals("3")) {//红色
            btn_next.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_red_circle));
            btn_next.setText("单议");
        } else if (type.equals("1")) {//橙色
            btn_next.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_orange_circle));
            btn_next.setText("预订");
        } else {//灰色
            btn_next.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_bg_gray_circle));
            btn_next.setText("预订");
        }

        getAirInfo();
    }

    private void initCalendarData() {
        calendarView.setTopbarVisible(false);
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        calendarView.setOnDateChangedListener(this);
        calendarView.setSelectionColor(getResources().getColor(R.color.have_space));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Adding zero months leaves the date unchanged; setting day 1 gives the first of the
        // current month.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MONTH, 0);
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        startTime = sdf.format(calendar1.getTime());

        Calendar calendar2 = Calendar.getInstance();
        // Moving one month ahead and setting day 0 rolls back, through the lenient Calendar, to
        // the last day of the current month, so in a 30-day month the range runs from day 01 to
        // day 30. Because add clamps the day of month, this still holds when today is the 31st.
        calendar2.add(Calendar.MONTH, 1);
        calendar2.set(Calendar.DAY_OF_MONTH, 0);
        endTime = sdf.format(calendar2.getTime());

        getSpaceInfo();
    }

    private void getSpaceInfo() {
        CtUrlDataLoader ctData = new CtUrlDataLoader();
        ctData.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String info) {
                UserApp.showMessage(ResultDetailActivity.this, "错误", info);
            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                // Only resultCode "0" is handled; any other code is dropped without a message.
                if (ctDataLoader.resultCode.equals("0")) {
                    onSpaceDataLoadedEx(ctDataLoader.dataMap);
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void afterFetchData() {

            }
        });
        ctData.init(this, 1);
        // The request URL is built on UserApp.getBaServerUrl(), and the date range, ports, airline
        // and route are sent as postParams.
        ctData.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=16286&itemId=1";

        Map<String, Object> params = new HashMap<>();
        params.put("AddParam_p_start", startTime);
        params.put("AddParam_p_end", endTime);
        params.put("AddParam_p_startPort", startPort);
        params.put("AddParam_p_headEndPort", headEndPort);
        params.put("AddParam_p_airLine", airNo);
        params.put("AddParam_p_airRoute", lineNo);
        ctData.postParams = params;
        ctData.showProgress = true;
        ctData.cacheExpireTm = 0;
        ctData.loadData();

    }

    private void onSpaceDataLoadedEx(Map<String, Object> dataMap) {
        List<Map<String, Object>> list = TypeUtil.CastToList_SO(dataMap.get("itemList"));

        List<Date> list1 = new ArrayList<>();//有效仓位列表
        List<Date> list2 = new ArrayList<>();//已满仓列表
        String itemData;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Each item's 仓位类别 sorts its parsed 日历日期 into list1 or list2; items with any other
        // category are left out of both.
        for (int i = 0; i < list.size(); i++) {
            itemData = TypeUtil.ObjToStrNotNull(list.get(i).get("仓位类别"));
            try {
                date = sdf.parse(TypeUtil.ObjToStrNotNull(list.get(i).get("日历日期")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (itemData.equals("有效仓位")) {
                list1.add(date);
            }
            if (itemData.equals("已满仓")) {
                list2.add(date);
            }
        }

        // Paging is off, which keeps the calendar on the single month whose range was queried.
        calendarView.setPagingEnabled(false);
        //list1有可用行位的日子列表 list2是已经满仓的日子列表
        calendarView.addDecorators(new SpaceDecorator(list1));
        calendarView.addDecorators(new FullDecorator(list2));
    }

    private void getAirInfo() {
        CtUrlDataLoader ctData = new CtUrlDataLoader();
        ctData.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataError(String info) {
                UserApp.showMessage(ResultDetailActivity.this, "错误", info);
            }

            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.resultCode.equals("0")) {
                    Log.e("TAG", "onDataLoaded: " + ctDataLoader.dataMap);
                    onAirDataLoadedEx(ctDataLoader.dataMap);
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void afterFetchData() {

            }
        });
        ctData.init(this, 1);
        ctData.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=16285&itemId=1";

        Map<String, Object> params = new HashMap<>();
        params.put("AddParam_p_id", freightId);
        params.put("AddParam_p_headEndPort", headEndPort);
        params.put("AddParam_p_portStartPort", portStartPort);
        params.put("AddParam_p_priceGroup", priceGroup);
        params.put("AddParam_p_route", route);
        params.put("AddParam_p_transportModeGroup", transportModeGroup);
        params.put("AddParam_p_date", airDate);
        // The only parameter sent as an integer rather than a string.
        params.put("AddParam_p_headOrBody", 0);
        ctData.postParams = params;
        ctData.showProgress = true;
        ctData.cacheExpireTm = 0;
        ctData.loadData();

    }

    private void onAirDataLoadedEx(Map<String, Object> dataMap) {
        List<Map<String, Object>> list = TypeUtil.CastToList_M(dataMap.get("itemList"));

        // The list is refilled in place, so airLineList stays the same object that was handed to
        // AirLineAdapter in initView, and the adapter is then notified.
        airLineList.clear();
        airLineList.addAll(list);
        airLineAdapter.notifyDataSetChanged();
    }


    public boolean doExecUrlEx(View v, String url) {
        if (url.startsWith("cmd://next/")) {
            if (type.equals("1") || type.equals("2") || type.equals("3")) {
                BookActivity.actionStart(this, getIntent());
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Left empty; SELECTION_MODE_NONE is set in initCalendarData, so no day can be selected.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

    }
}
