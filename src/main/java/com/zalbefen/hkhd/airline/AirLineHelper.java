/*
 * Row binder that first runs the base WxMsgViewHelper binding, then keeps the row's context, and
 * returns early when the row map is null.
 */
package com.zalbefen.hkhd.airline;

import android.content.Context;
import android.view.View;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class AirLineHelper extends WxMsgViewHelper {

    private static final String TAG = "AirLineHelper";
    private Context context;

    @Override
    public void loadItemView(Map<String, Object> dta, View itemView) {
        super.loadItemView(dta, itemView);
        context = itemView.getContext();
        if (dta == null) {
            return;
        }
        TypeUtil.ObjToStrNotNull(dta.get("TYPE"));

    }




}
