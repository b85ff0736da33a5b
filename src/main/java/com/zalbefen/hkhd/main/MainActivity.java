package com.zalbefen.hkhd.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.AutoUpdateUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.hkhd_account.HKHDMineActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.query.FreightQueryActivity;
import com.zalbefen.hkhd.ship.HKHDShippingSpaceActivity;
import com.zalbefen.hkhd.tool.HKHDToolActivity;

import java.util.HashMap;
import java.util.Map;

import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends SelectTabActivity {
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theCtx, View ui, String url) {
            return doExecUrlEx(ui, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        initControls();
        AutoUpdateUtil.waitAndCheckAutoUpdateEx(this, true, false);
        icon_unread = (TextView) findViewById(R.id.icon_unread);
        icon_unread.setVisibility(View.GONE);
    }

    private void initControls() {
        tabHostViewName = "cttabhost";
        tabInfos.clear();
        addTabInfo("lv_tab1", FreightQueryActivity.class);
        addTabInfo("lv_tab2", HKHDShippingSpaceActivity.class);
        addTabInfo("lv_tab3", HKHDToolActivity.class);
        addTabInfo("lv_tab4", HKHDMineActivity.class);
        initCtTabs();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 按返回键时将应用退到后台而不是关闭
            moveTaskToBack(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private TextView icon_unread;

    private String lastUnreadCode = "";
    Handler handler = new Handler();
    Runnable getNumTask = new Runnable() {
        @Override
        public void run() {
            getStatusNum();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(getNumTask, 3*60*1000);
        }
    };

    private void getStatusNum() {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void afterFetchData() {

            }

            @Override
            public void onDataLoaded(CtDataLoader loader) {
                String resultCode = TypeUtil.ObjToStrNotNull(loader.resultCode);
                if (resultCode.equals("0")) {
                    int num = TypeUtil.ObjectToInt(loader.dataMap.get("操作中")) + TypeUtil.ObjectToInt(loader.dataMap.get("已完成"));
                    loadBadgeView(findViewById(R.id.ib_tab4), String.valueOf(num));
                }
            }

            @Override
            public void onDataCanceled() {

            }

            @Override
            public void onDataError(String errInfo) {

            }
        });
        loader.init(this, 1);
        loader.custDataUrl = UserApp.getBaServerUrl() + "ct/utf8cv.nx?isWM=1&cvId="+16183+"&itemId="+1;
        Map<String, Object> mp = new HashMap<>();
        mp.put("AddParam_p_userid", UserApp.curApp().getBaUserId());
        loader.postParams = mp;
        loader.showProgress = false;
        loader.cacheExpireTm = 0;
        loader.loadData();
    }

    private void loadBadgeView(View target, String text){
        if(target==null||"".equals(text))
            return;
        QBadgeView tips = new QBadgeView(this);
        tips.bindTarget(target).setBadgeText(text).setShowShadow(false)
                .setGravityOffset(5, 0, true);
    }

    @Override
    protected void onResume() {
        BaseActivityHelper.onResume(this);
        super.onResume();
        if (!UserApp.curApp().isLoggedIn()) {
            UserApp.gotoURL(MainActivity.this, UserApp.curApp().getGParamValue("APP_SETTINGS.MAIN_ACT_LOGIN_URL"));
            this.finish();
        }

        handler.post(getNumTask);
    }

    @Override
    protected void onPause() {
        BaseActivityHelper.onPause(this);
        super.onPause();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    public boolean doExecUrlEx(View ui, String url) {
        return false;
    }
}
