package com.zalbefen.hkhd.ship;

import android.view.View;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

/**
 * Binds one shipping-space row: its ring (pgBar) shows the row's "百分比" fraction as a whole
 * percent, so 0.375 shows as 37; a missing value shows 0.
 */
public class ShippingSpaceHelper extends WxMsgViewHelper {
    @Override
    public void loadItemView(Map<String, Object> itemMap, View itemView) {
        // The base binding runs first. The ring is then set on top of it.
        super.loadItemView(itemMap, itemView);
        // With no row data, only the base binding happens.
        if (itemMap == null) return;
        CirclePgBar pgBar = (CirclePgBar) CtActEnvHelper.findSubviewOfCtName(itemView, "pgBar");
        if (pgBar != null) {
            // The cast truncates, so 0.999 gives 99. Values above 1.0 go past 100.
            pgBar.setmTargetProgress((int) (TypeUtil.ObjectToDoubleDef(itemMap.get("百分比"), 0.0) * 100.0));
        }
    }
}
