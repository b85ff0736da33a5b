/*
 * Adapts the contact tree to list rows, using one item layout for both kinds of node. Department
 * nodes show only a group name; every other node shows a person row with a server-loaded portrait,
 * a coloured circle holding part of the name, and the full name. The tree base class is given the
 * open and closed indicator drawables, and the node's icon value decides whether the icon is
 * shown.
 */
package com.zalbefen.hkhd.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtWebImageLoader;
import com.lorrazo.hkhd_common.HeadbgUtil;
import com.lorrazo.hkhd_common.ViewHolder;
import com.lorrazo.hkhd_common.treelist.TreeListViewAdapter;
import com.zalbefen.hkhd.R;

import java.util.List;

public class ContactDepartmentAdapter extends TreeListViewAdapter<ContactNode> {

    public ContactDepartmentAdapter(ListView mTree, Context context, List<ContactNode> datas) {
        // The -1 and the two indicator drawables are passed to the base tree adapter unchanged.
        super(mTree, context, datas, -1, R.drawable.indicator_close, R.drawable.indicator_open);
    }

    @Override
    public View getConvertView(ContactNode node, int position, View convertView, ViewGroup parent) {

        String type = node.getContactType();
        ViewHolder holder = null;
        // A new row inflates contact_department_list_item; a recycled row takes its ViewHolder
        // from the view tag.
        if (convertView == null) {
            holder = new ViewHolder(mContext, R.layout.contact_department_list_item);
            convertView = holder.getConvertView();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout ll_depart = (LinearLayout) holder.get(R.id.ll_depart);
        LinearLayout ll_person = (LinearLayout) holder.get(R.id.ll_person);

        // "部门" is compared first against the type, so a null contact type falls through to the
        // person layout.
        if ("部门".equals(type)) {
            ll_depart.setVisibility(View.VISIBLE);
            ll_person.setVisibility(View.GONE);
            TextView tv_groupName = (TextView) holder.get(R.id.tv_groupName);
            tv_groupName.setText(node.getName());
            // Department and person rows get different selectable backgrounds, set on every bind
            // because rows are recycled between both kinds.
            convertView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.bg_selectable_item_white_alphablack));
        } else {
            ll_depart.setVisibility(View.GONE);
            ll_person.setVisibility(View.VISIBLE);

            TextView tv_childName = (TextView) holder.get(R.id.tv_childName);
            ImageView iv_userlogo = (ImageView) holder.get(R.id.iv_userlogo);
            // The user ID is used both as the item ID and in the cache key, so each user's
            // portrait is cached separately.
            String imgUrl = UserApp.getBaServerUrl()+"ct/cv.nx?cvId=10000249&itemId="+node.getCtuserId()+"&addparam_P_IMGDN=1&sizeType=2&loadingImgRes=translute&cacheKey=Portrait_1_"+node.getCtuserId();
            CtWebImageLoader.loadImageUrlToView(mContext, iv_userlogo, imgUrl);
            tv_childName.setText(node.getName());
            TextView tv_Name = (TextView) holder.get(R.id.tv_Name);
            // The circle colour depends on the list position, not on the person.
            HeadbgUtil.setCircleBackground(tv_Name,position);
            String name = node.getName();
            // The circle shows the last two characters of a longer name, so a three-character name
            // shows its last two; shorter names are shown whole.
            if(name.length()>2){
                tv_Name.setText(name.substring(name.length()-2));
            }else{
                tv_Name.setText(name);
            }
            convertView.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.bg_selectable_item_gray_alphablack));
        }

        ImageView icon = (ImageView) holder.get(R.id.icon);
        // An icon of -1 hides the icon but keeps its space (INVISIBLE, not GONE), so row text
        // stays aligned.
        if (node.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(node.getIcon());
        }
        return convertView;
    }

}
