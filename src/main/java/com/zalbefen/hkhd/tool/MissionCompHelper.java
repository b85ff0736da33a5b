/*
 * Binds one row of the mission-completion list. The base helper fills the row first. If the row
 * holds a view named "pgBar", it gets the row map and a target progress. If it holds a view named
 * "dashboard", it gets a live value. Both values are taken from the row's "百分比" fraction.
 */
package com.zalbefen.hkhd.tool;

import android.view.View;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.hkhd_common.DashboardView;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class MissionCompHelper extends WxMsgViewHelper {
    @Override
    public void loadItemView(Map<String, Object> itemMap, View itemView) {
        super.loadItemView(itemMap, itemView);
        if(itemMap == null) return;
        // The lookup is by the name the row layout gives the view, so a row without a "pgBar" view
        // skips this block.
        DashbroadCirclePgBar pgBar = (DashbroadCirclePgBar) CtActEnvHelper.findSubviewOfCtName(itemView, "pgBar");
        if(pgBar != null){
            // "animpro" is set to 0 before the map reaches the bar, so the bar always finds that
            // key in its map.
            if((Integer) itemMap.get("animpro") == null){
                itemMap.put("animpro",0);
            }
            pgBar.setMap(itemMap);
            // The fraction is scaled to a whole percentage and cut toward zero, e.g. 0.735 becomes
            // 73.5 and then 73; a missing or unreadable value gives 0.
            pgBar.setmTargetProgress((int)(TypeUtil.ObjectToDoubleDef(itemMap.get("百分比"),0.0) *100.0));

        }
        DashboardView dashboardView = (DashboardView) CtActEnvHelper.findSubviewOfCtName(itemView, "dashboard");
        if(dashboardView != null){
            // The cast to float applies before the multiply, and the int cast below drops the
            // fraction, so 0.735 also shows 73 on the dashboard.
            float b = (float) TypeUtil.ObjectToDoubleDef(itemMap.get("百分比"),0.0) * 100.0F;
            int k = (int)b;
            dashboardView.setRealTimeValue(k);//设置当前值
        }
    }
}
