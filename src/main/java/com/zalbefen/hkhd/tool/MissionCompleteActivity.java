/*
 * Shows the monthly mission-completion list, filtered by a position and a year-month. Both filters
 * start out as "-全部-" and the current month. Tapping the set-condition command opens
 * MissionConditionActivity with the current filter. That screen returns the new filter through
 * onActivityResult, which updates the labels and the activity's own intent and reloads the first
 * page. Each list row is drawn by MissionCompHelper.
 */
package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;
import com.lorrazo.wsoa_job.WsoaJobListFragment;
import com.zalbefen.hkhd.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MissionCompleteActivity extends CtFragmentActivity {
    private TextView tv_pos;
    private TextView tv_time;
    private String pos="";
    private String posshow = "";
    private String date="";
    private String dateshow = "";
    private CtPgListFragment frgWxList;
    /**
     * Request code for MissionConditionActivity; onActivityResult only acts on results that carry
     * this code.
     */
    public static final int SETCONDITION = 1001;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_comp);
        CtActEnvHelper.createCtTagUI(this,null,urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title","月度航线任务完成情况");
        initView();
        initData();
        // Runs after initView and initData, so the helper, the handler and the default filter are
        // all in place before the first page is fetched.
        frgWxList.loadFirstPage(true);
    }

    private void initView() {
        tv_pos = (TextView)findViewById(R.id.tv_kouan);
        tv_time = (TextView)findViewById(R.id.tv_yuefen);
        frgWxList = (WsoaJobListFragment) findCtListFragmentById(R.id.frg_wxlist);
        ((WsoaJobListAdapter)frgWxList.theListAdapter).msgViewHelper= new MissionCompHelper();
        frgWxList.theUrlEvt =urlEvt;
        frgWxList.initPgList("type=1");
    }

    /**
     * The position filter starts empty and is shown as "-全部-"; the date starts as the current
     * month in yyyy-MM form.
     */
    private void initData() {
        posshow = "-全部-";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        date = format.format(new Date(System.currentTimeMillis()));
        tv_pos.setText(posshow);
        tv_time.setText(date);
        Intent intent = getIntent();
        // The filter is kept as extras on this activity's own launch intent, and onActivityResult
        // writes them again after each change.
        intent.putExtra("POS",pos);
        intent.putExtra("DATE",date);
    }

    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theActivity, View theViewClicked, String theUrl) {
            return doExecUrlEx(theViewClicked,theUrl);
        }
    };

    /**
     * Handles only the setCondition command; any other URL returns false.
     */
    private boolean doExecUrlEx(View srcView, String theUrl) {
        if ((theUrl.startsWith("cmd://setCondition/"))) {
            Intent intent1=new Intent(MissionCompleteActivity.this,MissionConditionActivity.class);
            // POSSHOW is passed along with POS so the condition screen can show the name of the
            // current position.
            intent1.putExtra("POS",pos);
            intent1.putExtra("POSSHOW",posshow);
            intent1.putExtra("DATE",date);
            startActivityForResult(intent1,SETCONDITION);
            return true;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case SETCONDITION:
                    if(data == null){
                        return;
                    }
                    Intent intent= getIntent();
                    // The position is replaced only when the returned POS or POSSHOW differs from
                    // the empty string. The condition screen sends "" for both when no position
                    // was picked, so the previous position filter stays.
                    if(!"".equals(data.getStringExtra("POS"))||!"".equals(data.getStringExtra("POSSHOW"))){
                        pos = TypeUtil.ObjToStrNotNull(data.getStringExtra("POS"));
                        posshow = data.getStringExtra("POSSHOW");
                    }
                    // The same rule applies to the date: an empty DATE keeps the month already in
                    // use.
                    if(!"".equals(data.getStringExtra("DATE"))){
                        date = TypeUtil.ObjToStrNotNull(data.getStringExtra("DATE"));
                    }
                    intent.putExtra("POS",pos);
                    intent.putExtra("DATE",date);
                    tv_pos.setText(posshow);
                    tv_time.setText(date);
                    // Reloads from the first page so the list reflects the new filter.
                    frgWxList.loadFirstPage(true);
                    break;
            }
        }
    }
}
