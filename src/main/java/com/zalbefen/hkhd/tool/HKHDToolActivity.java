package com.zalbefen.hkhd.tool;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.airline.AirLineActivity;
import com.zalbefen.hkhd.main.MainActivity;

public class HKHDToolActivity extends Activity {

    //点击事件
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        public boolean doExecUrl(Activity context, View v, String url) {
            return doExecUrlEx(v, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hkhd_tool);
        CtActEnvHelper.createCtTagUI(this,null,urlEvt);
        CtActEnvHelper.setViewValue(this,"middle_title","应用扩展");
    }

    //处理点击命令
    private boolean doExecUrlEx(View view, String url) {
        if (url.startsWith("cmd://posBroadcast/")) {//岗位播报
            ((MainActivity)this.getParent()).setSelectAct("lv_tab2");
            return true;
        }
        if (url.startsWith("cmd://calculation/")) {//泡重计算
            UserApp.callAppURL(this, "act://"+GlobalWeightActivity.class.getName()+"/");
            return true;
        }
        if (url.startsWith("cmd://code/")) {//三字代码
            UserApp.callAppURL(this, "act://"+HKHDCodeActivity.class.getName()+"/");
            return true;
        }
        if (url.startsWith("cmd://todayNewAdds/")) {//今日新增
            UserApp.callAppURL(this, "act://"+TodayNewAddActivity.class.getName()+"/");
            return true;
        }
        if (url.startsWith("cmd://missionComplete/")) {//任务完成量
            // Recognised and consumed, but no action is taken.
            return true;
        }
        if (url.startsWith("cmd://airlineCount/")) {//航线统计
            UserApp.callAppURL(this, "act://"+AirLineActivity.class.getName()+"/");
            return true;
        }
        // Unknown commands return false and are left unhandled here.
        return false;
    }
}
