/*
 * Lists today's new orders. A header above the list shows four totals: sales, number of tickets,
 * gross weight and volume. After each load of the list, the totals are read from the loader's
 * whole response map and written into the header. The only URL command this screen handles is
 * todayNewAdds, which is consumed with no further action.
 */
package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.wsoa_job.WsoaJobListFragment;
import com.zalbefen.hkhd.R;

import java.util.List;
import java.util.Map;

public class TodayNewAddActivity extends CtFragmentActivity {
    private CtPgListFragment frgWxList;
    /**
     * The header's text views; dataFinishLoad writes them once each load is done.
     */
    TextView tv_price,tv_piaoshu,tv_maozhong,tv_tiji;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_new_add);
        CtActEnvHelper.createCtTagUI(this,null,urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title","今日新增单量");
        initView();
        frgWxList.loadFirstPage(true);
    }

    private void initView() {
        frgWxList = (WsoaJobListFragment) findCtListFragmentById(R.id.frg_wxlist);
        frgWxList.theUrlEvt =urlEvt;
        frgWxList.initPgList("type=1");
        // The header is inflated without a parent because addHeaderView attaches it to the list
        // below.
        View view = LayoutInflater.from(this).inflate(R.layout.todaynewadd_header,null);
        tv_price = view.findViewById(R.id.tv_profit);
        tv_piaoshu = view.findViewById(R.id.tv_piaoshu);
        tv_maozhong = view.findViewById(R.id.tv_maozhong);
        tv_tiji = view.findViewById(R.id.tv_tiji);
        CtActEnvHelper.createCtTagUIEx(TodayNewAddActivity.this,view,null,urlEvt);
        frgWxList.xListView.addHeaderView(view);
        frgWxList.setOnDataloadfinish(new CtPgListFragment.onFinishload() {


            @Override
            public void dataFinishLoad(List<Map<String, Object>> pgData) {
                // The totals come from the loader's full response map, not from the pgData rows
                // passed in.
                Map<String, Object> todayNewAddInfo = frgWxList.theDataLoader.dataMap;
                String price = "";
                String piaoshu = "";
                String maozhong = "";
                String tiji = "";
                // When the response map is null, the header keeps whatever it showed before.
                if (todayNewAddInfo!=null){
                    price = TypeUtil.ObjToStrNotNull(todayNewAddInfo.get("销售"));
                    piaoshu = TypeUtil.ObjToStrNotNull(todayNewAddInfo.get("票数"));
                    maozhong = TypeUtil.ObjToStrNotNull(todayNewAddInfo.get("毛重"));
                    tiji = TypeUtil.ObjToStrNotNull(todayNewAddInfo.get("体积"));
                    // An empty value is shown as "0" so no header field appears blank.
                    tv_price.setText(price.equals("")?"0":price);
                    tv_piaoshu.setText(piaoshu.equals("")?"0":piaoshu);
                    tv_maozhong.setText(maozhong.equals("")?"0":maozhong);
                    tv_tiji.setText(tiji.equals("")?"0":tiji);
                }
                Log.i("aa", "dataFinishLoad: ");
            }
        });
    }


    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theActivity, View theViewClicked, String theUrl) {
            return doExecUrlEx(theViewClicked,theUrl);
        }
    };

    private boolean doExecUrlEx(View viewClicked, String url) {
        // The todayNewAdds command is consumed here with no further action, so it does not pass on
        // to a parent view. Every other URL returns false.
        if (url.startsWith("cmd://todayNewAdds/")){
            return true;
        }

        return false;
    }
}
