/*
 * List adapter for chat messages shown as left or right bubbles. Rows are served from the end of
 * itemList backwards. A row counts as the current user's own when its author type is 1 and its
 * author id matches the logged-in user. Those rows use the right layout and all others use the
 * left. After the base adapter builds a row, WxMsgViewMainHelper fills in the message content when
 * it has been set.
 */
package com.lorrazo.weixun.wxchat.msgs;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.pglist.CtPgListAdapter;
import com.lorrazo.weixun.R;
import com.lorrazo.weixun.msgview.WxMsgViewMainHelper;

import java.util.Map;

public class WxChatMsgListAdapter extends CtPgListAdapter {

    /**
     * Both layout ids are public so WxChatMsgListFragment.initParams can replace them with layouts
     * named in the fragment tag.
     */
    public int itemLayout_Left = R.layout.frg_wxchat_msgs_item_left;
    public int itemLayout_Right = R.layout.frg_wxchat_msgs_item_right;

    public WxMsgViewMainHelper msgViewHelper = null;

    public WxChatMsgListAdapter() {
        super();
        ///初始化默认用左边气泡视图
        itemLayoutId = itemLayout_Left;
    }

    @Override
    public Object getItem(int position){
        // Reverses the order. With 5 items, position 0 returns itemList[4] and position 4 returns
        // itemList[0].
        int p = itemList.size()-1-position;
        return itemList.get(p);
    }

    @Override
    public int getItemViewType(int position) {
        Map<String, Object> dataItem = getItemMap(position);
        // A missing data map falls back to type 0, the left bubble.
        if (dataItem==null)
            return 0;
        int aType = TypeUtil.ObjectToInt(dataItem.get("作者类型"));
        int aId = TypeUtil.ObjectToInt(dataItem.get("作者编号"));
        // Type 1 needs both an author type of 1 and an author id equal to the current user's id. A
        // matching id with any other author type still gets the left bubble.
        if (aType == 1 && aId == UserApp.curApp().getBaUserId())
            return 1;
        else
            return 0;
    }

    @Override
    public int getItemLayoutId(int position) {
        int pType = getItemViewType(position);
        if (pType==1)
            return itemLayout_Right;
        else
            return itemLayout_Left;
    }

    @Override
    public int getViewTypeCount() {
        // There are exactly two types, 0 and 1, so recycled views are only reused for rows with
        // the same bubble side and layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rst = super.getView(position, convertView, parent);
        if (msgViewHelper!=null){
            Map<String,Object> itemMap = getItemMap(position);
            msgViewHelper.loadItemView(itemMap,rst);
        }
        return rst;
    }
}
