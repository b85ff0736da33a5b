/*
 * List adapter for forum messages: it builds each row through the inherited adapter and then, once
 * a WxBbsMsgViewHelper has been set, hands that row and its data map to the helper to fill in
 * message content.
 */
package com.lorrazo.weixun.wxbbs.msgs;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.weixun.msgview.bbs.WxBbsMsgViewHelper;

import java.util.Map;

public class WxBbsMsgListAdapter extends CtPgListAdapter {

    public WxBbsMsgViewHelper msgViewHelper = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rst = super.getView(position, convertView, parent);
        // The helper stays null until the owning fragment sets it, so rows built before then keep
        // only the base adapter's binding.
        if (msgViewHelper!=null){
            Map<String,Object> itemMap = getItemMap(position);
            msgViewHelper.loadItemView(itemMap,rst);
        }
        return rst;
    }
}
