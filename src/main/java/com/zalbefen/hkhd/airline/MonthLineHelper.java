/*
 * Renders the completion column of a job list row as a percentage, after the base helper has
 * filled in the rest of the row.
 */
package com.zalbefen.hkhd.airline;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.text.DecimalFormat;
import java.util.Map;

public class MonthLineHelper extends WxMsgViewHelper {

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void loadItemView(Map<String, Object> dMap, View holder) {
        super.loadItemView(dMap, holder);
        if (dMap == null)
            return;

        TextView tvProcess = (TextView) CtActEnvHelper.findSubviewOfCtName(holder, "tv_process");
        // An empty 完成情况 shows "0%". Otherwise the value is read as a fraction, so "0.256" becomes
        // 25.6 and then "25.60%". A non-numeric value throws NumberFormatException.
        String process = TypeUtil.ObjToStrNotNull(dMap.get("完成情况"));
        if(!process.equals("")){
            float num=Float.parseFloat(process);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            tvProcess.setText(decimalFormat.format(num*100) + "%");
        }else{
            tvProcess.setText("0%");
        }

    }
}
