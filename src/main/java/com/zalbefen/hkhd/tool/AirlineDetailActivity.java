/*
 * Shows statistics for one airline route: the route id comes from the launching intent, is posted
 * to the server once the views are bound, and the reply fills five summary text fields and a radar
 * chart of tickets per sales department. Control runs onCreate → initIntent → initView (which also
 * styles the chart) → getDetailInfo. The load callback writes into the views found earlier, so
 * they must be bound before the request starts. Department rows are padded to at least six before
 * charting, so the radar always has six or more spokes.
 */
package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.zalbefen.hkhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 航线详情Activity
 */
public class AirlineDetailActivity extends Activity {

    private TextView tv_time; //统计日期
    private TextView tv_airline; //航线
    private TextView tv_weekpro; //上周货量
    private TextView tv_piaoshu; //票数
    private TextView tv_profit; //盈亏
    private RadarChart mChart; //雷达图
    private String pid;
    /**
     * Lower bound on chart rows; shorter lists are padded with blank-labelled zero rows up to this
     * count.
     */
    private int minDatanum = 6; //最少的数据条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airline_detail);
        // urlEvt is an instance field initialised when the activity is constructed, so it is
        // already set here even though it is declared further down.
        CtActEnvHelper.createCtTagUI(this,null,urlEvt);
        initIntent();
        initView();
        CtActEnvHelper.setViewValue(this,"middle_title","航线统计筛选条件");
        getDetailInfo();
    }

    private void initIntent(){
        // Null when the extra is absent; getDetailInfo concatenates it with "", so it would then
        // post the literal text "null".
        pid = getIntent().getStringExtra("pid");
    }

    private void initView(){
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_airline = (TextView) findViewById(R.id.tv_airline);
        tv_weekpro = (TextView) findViewById(R.id.tv_weekpro);
        tv_piaoshu = (TextView) findViewById(R.id.tv_piaoshu);
        tv_profit = (TextView) findViewById(R.id.tv_profit);
        mChart = (RadarChart) findViewById(R.id.chart);
        initRaderChart();
    }

    /*
     初始化雷达图
    */
    private void initRaderChart(){
        // Empty description, so no caption text is drawn on the chart.
        mChart.setDescription("");
        mChart.setWebLineWidth(1.5f);
        mChart.setWebLineWidthInner(0.75f);
        mChart.setWebAlpha(100);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(9f);

        YAxis yAxis = mChart.getYAxis();
        yAxis.setLabelCount(5);
        yAxis.setTextSize(9f);
        // Anchors the radial scale at zero, so padded zero rows sit at the centre.
        yAxis.setStartAtZero(true);
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
    }

    //点击事件
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        public boolean doExecUrl(Activity context, View v, String url) {
            return doExecUrlEx(v, url);
        }
    };

    //处理点击命令
    private boolean doExecUrlEx(View view, String url) {
        if (url.startsWith("cmd://query/")) {
            return true;
        }
        return false;
    }

    /*
     获取航线详情
    */
    private void getDetailInfo(){
        CtUrlDataLoader ctDataLoader = new CtUrlDataLoader();
        ctDataLoader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader sender) {
                // Only result code "0" updates the screen; other codes fall through silently and
                // leave the layout's initial text.
                if (sender.resultCode.equals("0")){
                    //设置数据
                    tv_time.setText(TypeUtil.ObjToStrNotNull(sender.dataMap.get("统计日期")));
                    tv_airline.setText(TypeUtil.ObjToStrNotNull(sender.dataMap.get("航线")));
                    tv_weekpro.setText(TypeUtil.ObjToStrNotNull(sender.dataMap.get("上周货量")));
                    tv_piaoshu.setText(TypeUtil.ObjToStrNotNull(sender.dataMap.get("票数")));
                    // Profit is prefixed with the yuan sign, so an absent value shows just "￥".
                    tv_profit.setText("￥"+TypeUtil.ObjToStrNotNull(sender.dataMap.get("盈亏")));

                    // A missing or non-list "itemList" comes back null here and is replaced by an
                    // empty list, which the padding below then fills.
                    List<Map<String, Object>> item = TypeUtil.CastToList_SO(sender.dataMap.get("itemList"));
                    if (item == null){
                        item = (List<Map<String, Object>>) new ArrayList<Map<String, Object>>();
                    }
                    //设数据为6条 最少
                    int mm = item.size();
                    // Example: 2 rows from the server give mm = 2, so four rows with a blank label
                    // and "0" tickets are appended to make six; 8 rows are left as they are.
                    while (mm < minDatanum){
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("销售部门","       ");
                        m.put("票数","0");
                        item.add(m);
                        mm++;
                    }
                    if (item != null && item.size() > 0) {
                        //雷达图数据
                        setDatatoChart(item);
                    }
                }
            }

            @Override
            public void onDataError(String errorString) {
                UserApp.showMessage(AirlineDetailActivity.this,"错误",errorString);

            }

            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataCanceled() {

            }
        });
        ctDataLoader.init(this,1);
        Map params = new HashMap<>();
        // The route id is sent as the addparam_PID post field.
        params.put("addparam_PID",""+pid);
        ctDataLoader.postParams = params;
        ctDataLoader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId=14144&itemId=1";
        ctDataLoader.showProgress = true;
        ctDataLoader.cacheExpireTm = 0;
        // Runs asynchronously; results arrive through the callbacks registered above.
        ctDataLoader.loadData();
    }
    /**
    设置雷达图数据
     **/
    private void setDatatoChart(List<Map<String, Object>> item){
        // Each row's "票数" is read as a number; a non-numeric or empty value is drawn as
        // zero.
        ArrayList<Entry> yVals1 = getEntityListFromMapList(item,"票数");
        if (yVals1 == null){
            yVals1 = new ArrayList<Entry>();
        }
        // Labels are read from the same rows in the same order, so label i names the spoke of
        // entry i.
        ArrayList<String> label = getStrListFromMapList(item,"销售部门");
        if (label == null){
            label = new ArrayList<String>();
        }
        RadarDataSet set1 = new RadarDataSet(yVals1, "票数");
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);

        ArrayList<RadarDataSet> pieDataSets = new ArrayList<RadarDataSet>();
        pieDataSets.add(set1);

        // One data set with the department names as axis labels; values are hidden and only the
        // filled shape is drawn.
        RadarData data = new RadarData(label, pieDataSets);
        data.setValueTextSize(8f);
        data.setDrawValues(false);
        mChart.setData(data);
        // Forces a redraw with the new data.
        mChart.invalidate();
    }

    private ArrayList<String> getStrListFromMapList(List<Map<String, Object>> item ,String itemname){
        ArrayList<String> result = new ArrayList<String>();
        // Returns null, not an empty list, for a null list or a null or empty key; setDatatoChart
        // substitutes an empty list.
        if (item == null || itemname == null || itemname.equals("")){
            return null;
        }
        for (Map<String, Object> map : item) {
            String value = TypeUtil.ObjToStrNotNull(map.get(itemname));
            result.add(value);
        }
        return result;
    }

    private ArrayList<Entry> getEntityListFromMapList(List<Map<String, Object>> item,String itemname){
        ArrayList<Entry> result = new ArrayList<Entry>();
        if (item == null || itemname == null || itemname.equals("")){
            return null;
        }
        for (int mm = 0;mm<item.size();mm++){
            String value = TypeUtil.ObjToStrNotNull(item.get(mm).get(itemname));
            // The row index becomes the entry's x index, matching the label at the same index; for
            // example "12" in row 3 becomes 12.0f at index 3.
            Entry entry = new Entry((float) TypeUtil.ObjectToDoubleDef(value, 0),mm);
            result.add(entry);
        }
        return result;
        }
}
