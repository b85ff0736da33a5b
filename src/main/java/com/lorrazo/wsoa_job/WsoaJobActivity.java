package com.lorrazo.wsoa_job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.fragment.CtFragmentActivity;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.refreshdata.DataRefreshObserver;
import com.lorrazo.hkhd_common.refreshdata.DataUpdater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsoaJobActivity extends CtFragmentActivity implements DataUpdater {
    /**
     * Relative page path that gotoWeb opens for the approval command.
     */
    private static String APPROVAL_URL = "/ct/viewCtcontent.nx?itemId=1&ctAction=View&cvId=10000044";
    private static String NOTICE_URL = "/ct/viewCtcontent.nx?itemId=1&ctAction=View&cvId=10000681";
    public CtPgListFragment frgWxList;
    private DataRefreshObserver dataRefreshObserver;
    private String lastUidCode = "";
    private View header;
    CtActEnvHelper.OnCtViewUrlExecEvent urlEvt = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity theUI, View theButton, String theUrl) {
            return doExecUrlEx(theButton, theUrl);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wsoa_job);
        CtActEnvHelper.createCtTagUI(this, new HashMap<String, Object>(), urlEvt);
        init();
    }

    private void init() {
        frgWxList = (WsoaJobListFragment) findCtListFragmentById(R.id.frg_wxlist);
        if (header == null) {
            header = getLayoutInflater().inflate(R.layout.act_wsoa_job_frg_header, null);
            // Binding the header's tags to urlEvt is what lets its shortcuts reach doExecUrlEx.
            CtActEnvHelper.createCtTagUIEx(this, header, null, urlEvt);
            frgWxList.xListView.addHeaderView(header);
        }
        // This holds only until data loads, because the fragment's doPgDataLoaded then sets
        // pull-load from its loadMoreEnable flag.
        frgWxList.xListView.setPullLoadEnable(false);
        frgWxList.xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as an index into the loader's list and is bounds-checked, so
                // ids outside that list are ignored.
                int idx = (int) id;
                List<Map<String, Object>> dataList = frgWxList.theDataLoader.getWxDataList();
                if (dataList != null) {
                    if (idx >= 0 && idx < dataList.size()) {
                        Map<String, Object> dMap = dataList.get(idx);
                        if (dMap != null) {
                            String url = TypeUtil.ObjectToString(dMap.get("CLICK_URL"));
                            if (url.startsWith("app://ba_web/?_URL=")) {
                                url = url.replace("app://ba_web/?_URL=", "");
                                UserApp.gotoURL(WsoaJobActivity.this, "app://ba_web/?_URL="+ NetUtil.urlEncode(url));
                            }
                        }

                    }
                }
            }
        });
        frgWxList.theUrlEvt = urlEvt;
        frgWxList.initPgList("type=1");
    }

    public boolean doExecUrlEx(View theButton, String theUrl) {
        // Commands are matched by substring in this order, and the first match wins. Anything
        // unmatched returns false.
        if (theUrl.contains("cmd://email/")) {
            UserApp.callAppURL(this, "act://" + WsoaEmailActivity2.class.getName() + "/");
            return true;
        }
        if (theUrl.contains("cmd://notice/")) {
            UserApp.callAppURL(this, "act://wsoa_notice/");
            return true;
        }
        if (theUrl.contains("cmd://journal/")) {
            UserApp.callAppURL(this, "act://" + WsoaJournalActivity.class.getName() + "/");
            return true;
        }
        if (theUrl.contains("cmd://approval/")) {
            gotoWeb(APPROVAL_URL);
            return true;
        }
        return false;
    }

    private void gotoWeb(String url) {
        if (url.startsWith("app://ba_web/?_URL=")) {
            url.replace("app://ba_web/?_URL=", "");
        }
        UserApp.callAppURL(this, "act://ba_web/?_URL=" + NetUtil.urlEncode(url));
    }

    @Override
    protected void onResume() {
        BaseActivityHelper.onResume(this);
        super.onResume();
        checkIfCityChanged();
        isResumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        BaseActivityHelper.onPause(this);
        super.onPause();
        isResumed = false;
    }

    public void checkIfCityChanged() {
        // Builds a key such as UID=7&COUNT=2, which a new user or a bumped APPROVAL_REFRESH count
        // changes. The starting empty lastUidCode never matches, so the first resume always loads.
        // Unlike the search screens, this check does not reset SKEY.
        String uidCode = "UID=" + UserApp.curApp().getUserUniIdStr() + "&COUNT=" + UserApp.curApp().getDataUpdateCount("APPROVAL_REFRESH");
        Log.i("uid", uidCode);
        if (lastUidCode.equals(uidCode)) return;
        lastUidCode = uidCode;
        frgWxList.loadFirstPage(true);
    }

    private boolean isResumed = false;

    /**
     * Left empty; reloads on this screen come from the resume check instead.
     */
    @Override
    public void afterDataChanged(Intent intent) {
    }
}
