/*
 * Feeds a two-level expandable list. Each TreeNode is one group: its parent object is shown
 * through toString as the header, and its childs list holds row maps. Child rows inflate a layout
 * and show the map value under CtListViewActivity's static textfield. Group headers are plain
 * TextViews built in code, sized by CtListViewActivity.group_h and given an open or closed icon
 * from its static isOpen array. Those static fields must be set, and isOpen must have an entry for
 * every group, before the list is drawn.
 */
package com.lorrazo.common.select;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorrazo.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtTreeViewAdapter extends BaseExpandableListAdapter {
    /**
     * One group: parent is the header object, and childs are the rows, which getChildView casts to
     * Map<String,Object>.
     */
    public static class TreeNode{
        public Object parent;
        public List<Object> childs = new ArrayList<Object>();
    }
    private Context context;
    private LayoutInflater inflater;
    /**
     * UpdateTreeNode replaces this list wholesale. Every getter indexes straight into it, so a
     * position out of range throws.
     */
    private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

    public CtTreeViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list rather than a copy, so callers can edit groups in place.
     */
    public List<TreeNode> GetTreeNode() {
        return treeNodes;
    }

    /**
     * Keeps the caller's list itself; the view reflects the change once notifyDataSetChanged is
     * called.
     */
    public void UpdateTreeNode(List<TreeNode> _treeNodes){
        treeNodes = _treeNodes;
    }

    /**
     * Clears whichever list is current, which after UpdateTreeNode is the caller's own list.
     */
    public void RemoveAll(){
        treeNodes.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return treeNodes.get(groupPosition).childs.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return treeNodes.get(groupPosition).childs.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.act_comm_ct_treeview_item,null);
        }
        TextView text = (TextView)convertView.findViewById(R.id.item_title);
        Map<String,Object> child = (Map<String,Object>)getChild(groupPosition,childPosition);
        // Every child map needs a non-null value under the text field, or toString throws.
        String s = child.get(CtListViewActivity.textfield).toString();
        text.setText(s);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return treeNodes.get(groupPosition).parent;
    }

    @Override
    public int getGroupCount() {
        return treeNodes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        TextView textView = null;
        // Headers are built only when no recycled view is given; a convertView is assumed to be a
        // TextView made here.
        if (convertView == null) {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, CtListViewActivity.group_h);
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutParams(lp);
            // 垂直居中，靠左
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(10, 0, 0, 0);
            // 字体加大
            textView.setTextSize(20.0f);
            textView.setBackgroundColor(Color.GRAY);
        } else {
            textView = (TextView) convertView;
        }
        // A leading space separates the text from the icon. The icon's bounds are set explicitly
        // because setCompoundDrawables uses the bounds exactly as given.
        textView.setText(" " + getGroup(groupPosition).toString());

        // 设置图片
        if (CtListViewActivity.isOpen[groupPosition]) {
            Drawable d = context.getResources().getDrawable(R.drawable.comm_group_on);
            d.setBounds(0, 0, CtListViewActivity.group_width, CtListViewActivity.group_height);
            textView.setCompoundDrawables(d, null, null, null);
        } else {
            Drawable d = context.getResources().getDrawable(R.drawable.comm_group_off);
            d.setBounds(0, 0, CtListViewActivity.group_width, CtListViewActivity.group_height);
            textView.setCompoundDrawables(d, null, null, null);
        }
        return textView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
