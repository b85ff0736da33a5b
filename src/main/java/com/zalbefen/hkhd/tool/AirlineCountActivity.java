/*
 * Shows a paged list in a WsoaJobListFragment and lets the user narrow it through
 * AielineConditionActivity. The setCondition command sends the current four selections there as
 * JSON extras. On RESULT_OK, the returned extras replace them, and an empty extra clears its
 * selection. The chosen airline and time appear in a condition bar that is hidden when both are
 * empty, and a chosen location prefixes the title. The location ID, company ID and time text are
 * written as POSID, COMPANYID and DATE extras on this activity's own intent before the first page
 * is reloaded.
 */
package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.wsoa_job.WsoaJobListAdapter;
import com.lorrazo.wsoa_job.WsoaJobListFragment;
import com.zalbefen.hkhd.R;

import java.util.Map;

public class AirlineCountActivity extends CtFragmentActivity {
    private static final int SETCONDITION = 1001;
    private CtPgListFragment frgWxList;
    private RelativeLayout rlt_condition;
    private TextView tv_title,tv_time,tv_airline;

    /**
     * Selections mirrored from the condition screen, kept as parsed maps so they can be sent back
     * as its starting state.
     */
    Map<String,Object> selPosMap,selCompanyMap,selAirlineMap,selTimeMap;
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
        setContentView(R.layout.activity_airline_count);
        CtActEnvHelper.createCtTagUI(this, null, urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title","航线统计");
        initView();

        // The list was set up by initPgList in initView, and POSID, COMPANYID and DATE are already
        // "" when this first load runs.
        frgWxList.loadFirstPage(true);
    }
    private void initView(){
        rlt_condition = (RelativeLayout) findViewById(R.id.rlt_condition);
        rlt_condition.setVisibility(View.GONE);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_airline = (TextView) findViewById(R.id.tv_airline);

        tv_title = (TextView) findViewById(R.id.middle_title);
        // The cast relies on frg_wxlist being a WsoaJobListFragment whose adapter is a
        // WsoaJobListAdapter; MissionCompHelper becomes the adapter's row view helper.
        frgWxList = (WsoaJobListFragment) findCtListFragmentById(R.id.frg_wxlist);
        ((WsoaJobListAdapter)frgWxList.theListAdapter).msgViewHelper = new MissionCompHelper();
        frgWxList.theUrlEvt = urlEvt;
        frgWxList.initPgList("type=1");
        // The condition extras start empty on this activity's own intent; onActivityResult later
        // rewrites these same extras.
        Intent intent = getIntent();
        intent.putExtra("POSID", "");
        intent.putExtra("COMPANYID", "");
        intent.putExtra("DATE", "");

    }
    private boolean doExecUrlEx(View v,String url){
        // Passing the current selections lets the condition screen open with them filled in, and
        // SETCONDITION marks which result to accept.
        if(url.startsWith("cmd://setCondition/")){
            Intent mIntent = new Intent(this,AielineConditionActivity.class);

            mIntent.putExtra("POS",selPosMap==null?null:TypeUtil.mapToJsonStr(selPosMap));
            mIntent.putExtra("COMPANY",selCompanyMap==null?null:TypeUtil.mapToJsonStr(selCompanyMap));
            mIntent.putExtra("AIRLINE",selAirlineMap==null?null:TypeUtil.mapToJsonStr(selAirlineMap));
            mIntent.putExtra("TIME",selTimeMap==null?null:TypeUtil.mapToJsonStr(selTimeMap));
            startActivityForResult(mIntent,SETCONDITION);
            return true;
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK &&requestCode == SETCONDITION) {
            Intent mIntent = getIntent();
            // An extra that the condition screen sent as null is read here as "", which sets that
            // selection to null.
            String pos = TypeUtil.ObjToStrNotNull(data.getStringExtra("POS"));
            String company = TypeUtil.ObjToStrNotNull(data.getStringExtra("COMPANY"));
            String airline = TypeUtil.ObjToStrNotNull(data.getStringExtra("AIRLINE"));
            String time = TypeUtil.ObjToStrNotNull(data.getStringExtra("TIME"));
            if(!pos.equals("")){
                selPosMap = TypeUtil.jsonStrToMap(pos);
            } else {
                selPosMap = null;
            }
            if(!company.equals("")) {
                selCompanyMap = TypeUtil.jsonStrToMap(company);
            } else {
                selCompanyMap = null;
            }
            if(!airline.equals("")){
                selAirlineMap = TypeUtil.jsonStrToMap(airline);
            } else {
                selAirlineMap = null;
            }
            if(!time.equals("")){
                selTimeMap = TypeUtil.jsonStrToMap(time);
            }else {
                selTimeMap = null;
            }
            // For example, if only a location is chosen, both airline and time are null, so the
            // bar is hidden and only the title changes.
            if(selAirlineMap==null&&selTimeMap==null){
                rlt_condition.setVisibility(View.GONE);
            } else {
                rlt_condition.setVisibility(View.VISIBLE);
            }
            tv_airline.setText(selAirlineMap==null?"":TypeUtil.ObjToStrNotNull(selAirlineMap.get("名称")));
            tv_time.setText(selTimeMap==null?"":TypeUtil.ObjToStrNotNull(selTimeMap.get("名称")));

            // A location whose 名称 is null leaves the title as it was.
            if(selPosMap!=null){
                String posName = (String) selPosMap.get("名称");
                if(posName!=null){
                    tv_title.setText(posName+"口岸  航线统计");
                }
            } else {
                tv_title.setText("航线统计");
            }

            // Missing selections write "", so earlier values are reset rather than kept. The time
            // has no ID, so its 名称 text is used instead.
            mIntent.putExtra("POSID",selPosMap==null?"":TypeUtil.ObjToStrNotNull(selPosMap.get("ID")));
            mIntent.putExtra("COMPANYID",selCompanyMap==null?"":TypeUtil.ObjToStrNotNull(selCompanyMap.get("ID")));
            mIntent.putExtra("DATE",selTimeMap==null?"":TypeUtil.ObjToStrNotNull(selTimeMap.get("名称")));
            frgWxList.loadFirstPage(true);
        } 
    }
}
