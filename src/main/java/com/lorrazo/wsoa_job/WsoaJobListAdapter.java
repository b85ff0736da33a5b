/*
 * List adapter that takes each row built by CtPgListAdapter and adjusts it from the row's data
 * map. The msg_item1 text view gets a background chosen from the 标识 value and the row position,
 * and the iv_dian marker shows only for unread rows. An optional msgViewHelper runs last on the
 * finished row.
 */
package com.lorrazo.wsoa_job;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.hkhd_common.HeadbgUtil;
import com.lorrazo.weixun.msgview.WxMsgViewHelper;

import java.util.Map;

public class WsoaJobListAdapter extends CtPgListAdapter {

    public WxMsgViewHelper msgViewHelper = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theItem = super.getView(position, convertView, parent);
        Map<String, Object> itemMap = getItemMap(position);
        TextView mainItem = (TextView) CtActEnvHelper.findSubviewOfCtName(theItem, "msg_item1");
        if (mainItem != null) {
            String itemValue = TypeUtil.ObjectToString(itemMap.get("标识"));
            if (itemValue != null) {
                HeadbgUtil.setHeaderBackground(mainItem, itemValue, position);
            }
        }
        ImageView iv_dian = (ImageView) CtActEnvHelper.findSubviewOfCtName(theItem, "iv_dian");
        if (iv_dian != null) {
            String item = TypeUtil.ObjToStrNotNull(itemMap.get("是否已读"));
            // Only the exact string "0" counts as unread. Rows are recycled, so both branches set
            // visibility, and INVISIBLE keeps the marker's space so rows stay aligned.
            if ("0".equals(item)) {
                iv_dian.setVisibility(View.VISIBLE);
            } else {
                iv_dian.setVisibility(View.INVISIBLE);
            }
        }

        if (msgViewHelper != null) {
            msgViewHelper.loadItemView(itemMap, theItem);
        }
        return theItem;
    }


}
