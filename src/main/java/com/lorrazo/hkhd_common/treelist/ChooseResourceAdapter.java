/*
 * Tree list adapter for choosing resources in single or multiple mode, keeping the choice in three
 * forms. selectList holds the chosen nodes, while resIds and resNames are comma-joined strings of
 * each chosen bean's ID and nodeName values in the same order. Pressing a leaf row, clicking the
 * single check control and toggling the multiple CheckBox all go through setChecked. setChecked
 * applies the mode's rules, then calls updateCheckedNode, whose add and remove steps update the
 * list and both strings together and report the list to the ButtonStateListener. getConvertView
 * re-derives every row's checked flag from selectList on each bind.
 */
package com.lorrazo.hkhd_common.treelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_common.R;
import com.lorrazo.hkhd_common.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择资源列表适配器
 */

public class ChooseResourceAdapter extends TreeListViewAdapter<CommResourceNode> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * One of CommResourceNode's CHOICE_ constants; CHOICE_NONE hides both check controls.
     */
    private int mChoiceMode = CommResourceNode.CHOICE_SINGLE;

    /**
     * Chosen nodes, compared by getId. getSelectList returns this live list, not a copy.
     */
    private ArrayList<CommResourceNode> selectList = new ArrayList<>();

    /**
     * Comma-joined ID values of the chosen nodes; resNames holds the nodeName values at the same
     * indexes. Both start empty, and setInitRes can preset them.
     */
    private String resIds = "";
    private String resNames = "";

    /**
     * Optional. It is given selectList after each successful add and after each removal.
     */
    ButtonStateListener listener;


    public ChooseResourceAdapter(ListView tree, Context context, List<CommResourceNode> datas, int defaultExpandLevel) {
        super(tree, context, datas, defaultExpandLevel);
    }

    public ChooseResourceAdapter(ListView tree, Context context, List<CommResourceNode> datas, int defaultExpandLevel, int defaultLeftRes, int arrorDrawableRes) {
        super(tree, context, datas, defaultExpandLevel, defaultLeftRes, arrorDrawableRes);
    }

    /**
     * Sets only the two strings and leaves selectList untouched; neither is derived from the
     * other. Names must be in the same order as ids for removal to keep them paired.
     */
    public void setInitRes(String initResIds, String initResNames) {
        resIds = initResIds;
        resNames = initResNames;
    }

    public String getResIds() {
        return resIds;
    }

    public String getResNames() {
        return resNames;
    }

    /**
     * Appends to the current selection rather than replacing it, and leaves resIds and resNames
     * unchanged.
     */
    public void setSelectList(ArrayList<CommResourceNode> list) {
        selectList.addAll(list);
    }

    public void setListener(ButtonStateListener Bsllistener) {
        this.listener = Bsllistener;
    }

    public void setChoiceMode(int choiceMode) {
        this.mChoiceMode = choiceMode;
        this.notifyDataSetChanged();
    }

    @Override
    public View getConvertView(CommResourceNode node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(mContext, R.layout.choose_resourse_list_item);
            convertView = holder.getConvertView();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CheckBox cbMultiple = holder.get(R.id.multiple_choice_tree);
        CheckedTextView cbSingle = holder.get(R.id.single_choice_tree);
        LinearLayout resource = holder.get(R.id.ll_content);
        TextView tvTitle = holder.get(R.id.tv_title);
        TextView tvDesc = holder.get(R.id.tv_desc);
        ImageView icon = holder.get(R.id.icon);

        if (this.mChoiceMode == CommResourceNode.CHOICE_NONE) {
            cbMultiple.setVisibility(View.GONE);
            cbSingle.setVisibility(View.GONE);

        } else if (this.mChoiceMode == CommResourceNode.CHOICE_SINGLE) {
            cbMultiple.setVisibility(View.GONE);
            cbSingle.setVisibility(View.VISIBLE);
        } else if (this.mChoiceMode == CommResourceNode.CHOICE_MULTIPLE) {
            cbMultiple.setVisibility(View.VISIBLE);
            cbSingle.setVisibility(View.GONE);
        }

        // Listeners are detached so setting the recycled controls' state below does not fire
        // onCheckedChanged for a stale node.
        cbMultiple.setOnCheckedChangeListener(null);
        cbSingle.setOnClickListener(null);

        cbSingle.setTag(position);
        cbMultiple.setTag(position);

        // The node's flag is re-derived from selectList on every bind.
        node.setChecked(selectListContains(node));

        if (node.isChecked()) {
            cbMultiple.setChecked(true);
            cbSingle.setChecked(true);
        } else {
            cbMultiple.setChecked(false);
            cbSingle.setChecked(false);
        }

        cbMultiple.setOnCheckedChangeListener(this);
        cbSingle.setOnClickListener(this);

        // An icon of -1 means none; INVISIBLE keeps the icon's space.
        if (node.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(node.getIcon());
        }
        tvTitle.setText(node.getName());

        Map<String, Object> map = node.bean;
        // The description line is shown only when the bean's nodeDesc value converts to a
        // non-empty string.
        String content = TypeUtil.ObjToStrNotNull(map.get("nodeDesc"));
        if (content.length() > 0) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(content);
        } else {
            tvDesc.setVisibility(View.GONE);
        }

        resource.setTag(position);   //设置监听
        // Pressing a leaf row toggles its checked state. Pressing a branch row, one with a
        // non-zero child count, does nothing here.
        resource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                    return;
                }
                int position = ((Integer) v.getTag());
                CommResourceNode currentNode = (CommResourceNode) getItem(position);
                if (currentNode.getChildrenCount() == 0) {
                    setChecked(currentNode, !currentNode.isChecked());
                }

            }
        });
        return convertView;
    }

    /**
     * In single mode, checking a node clears every checked flag, selectList, resIds and resNames.
     * updateCheckedNode then re-adds this node, so a new pick replaces the old one; unchecking
     * only removes the node. In multiple mode the base adapter's setChildChecked and
     * setNodeParentChecked run before this node is added or removed.
     */
    @Override
    protected void setChecked(CommResourceNode node, boolean isChecked) {
        node.setChecked(isChecked);

        if (this.mChoiceMode == CommResourceNode.CHOICE_SINGLE) {
            if (isChecked) {
                setAllNodesChecked(false);
                selectList.clear();

                resIds = "";
                resNames = "";

                node.setChecked(true);
            }
        } else if (this.mChoiceMode == CommResourceNode.CHOICE_MULTIPLE) {
            setChildChecked(node, isChecked);
            if (node.getParent() != null) {
                setNodeParentChecked(node.getParent(), isChecked);
            }
        }

        updateCheckedNode(node);
        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() == null || !(buttonView.getTag() instanceof Integer)) {
            return;
        }
        int position = ((Integer) buttonView.getTag());
        CommResourceNode currentNode = (CommResourceNode) getItem(position);
        setChecked(currentNode, isChecked);
    }

    /**
     * A CheckedTextView does not toggle itself on click, so the new state is the negation of what
     * it currently shows.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        int position = ((Integer) v.getTag());
        CommResourceNode currentNode = (CommResourceNode) getItem(position);

        if (v instanceof Checkable) {
            setChecked(currentNode, !((Checkable) v).isChecked());
        }

    }

    public ArrayList<CommResourceNode> getSelectList() {
        return selectList;
    }

    /**
     * 根据节点的选中状态，将其加入选择列表或从中移除
     */
    public void updateCheckedNode(CommResourceNode node) {
        if (node.isChecked()) {
            addCheckedData(node);
        } else {
            removeCheckedData(node);
        }
    }

    /**
     * Example: with resIds empty, a node with ID 5 and nodeName A gives "5" and "A". Adding ID 7
     * and name B then gives "5,7" and "A,B". An unchecked or already listed node changes nothing
     * and does not call the listener.
     */
    public void addCheckedData(CommResourceNode node) {
        if (node.isChecked() && !selectListContains(node)) {
            selectList.add(node);

            // The test is on resIds alone, and it picks the branch for both strings so they stay
            // index-aligned.
            if (resIds.equals("")) {
                resIds = TypeUtil.ObjectToString(node.bean.get("ID"));
                resNames = TypeUtil.ObjectToString(node.bean.get("nodeName"));
            } else {
                resIds = new StringBuffer(resIds.toString()).append(",").append(TypeUtil.ObjectToString(node.bean.get("ID"))).toString();
                resNames = new StringBuffer(resNames.toString()).append(",").append(TypeUtil.ObjectToString(node.bean.get("nodeName"))).toString();
            }

            if (listener != null) {
                listener.btnStateListener(selectList);
            }
        }
    }

    public void removeCheckedData(CommResourceNode node) {
        Iterator<CommResourceNode> iterator = selectList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(node.getId())) {
                iterator.remove();
            }
        }


        // Limit -1 keeps trailing empty fields, so id and name indexes stay paired even when a
        // value is empty.
        String[] ids = resIds.split(",", -1);
        String[] names = resNames.split(",", -1);
        StringBuffer newIds = new StringBuffer();
        StringBuffer newNames = new StringBuffer();
        // Example: with resIds "5,7" and resNames "A,B", removing ID 5 keeps only index 1. That
        // builds "7," and "B,", and the trailing commas are trimmed below to "7" and "B". Every
        // entry equal to the ID is dropped.
        for (int i = 0; i < ids.length; i++) {
            if (!TypeUtil.ObjectToString(node.bean.get("ID")).equals(ids[i])) {
                newIds.append(ids[i]).append(",");
                // The guard stops a shorter resNames, such as one preset by setInitRes, from
                // indexing past its end.
                if (i < names.length) {
                    newNames.append(names[i]).append(",");
                }
            }
        }
        if (newIds.length() > 0) {
            newIds.deleteCharAt(newIds.length() - 1);   //去掉最后一个逗号
        }
        if (newNames.length() > 0) {
            newNames.deleteCharAt(newNames.length() - 1);
        }
        resIds = newIds.toString();
        resNames = newNames.toString();

        // Called even when the node was not in selectList.
        if (listener != null) {
            listener.btnStateListener(selectList);
        }
    }

    /**
     * Linear scan by id over the selection.
     */
    public boolean selectListContains(CommResourceNode node) {
        Iterator<CommResourceNode> iterator = selectList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(node.getId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * The listener is handed the adapter's own selectList, not a copy.
     */
    public interface ButtonStateListener {
        // 点击完勾后，获取控制向底部ok按钮的数据监听
        void btnStateListener(List<CommResourceNode> selectList);
    }
}
