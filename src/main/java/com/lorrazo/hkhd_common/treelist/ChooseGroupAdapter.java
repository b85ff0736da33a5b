/*
 * Tree list adapter that lets the user pick one resource group and returns it to the hosting
 * Activity. getConvertView binds each row and shows a single or multiple check control according
 * to mChoiceMode. It re-derives each node's checked flag from selectList, which holds the picks
 * matched by node id. Pressing a leaf row or clicking the single check control makes that node the
 * only entry in selectList and passes its bean, as a JSON string in the "map" extra, back with
 * RESULT_OK before finishing the Activity. Toggles of the multiple CheckBox go through setChecked,
 * which keeps selectList in step via updateCheckedNode.
 */
package com.lorrazo.hkhd_common.treelist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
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
 * 选择资源组
 */

public class ChooseGroupAdapter extends TreeListViewAdapter<CommResourceNode> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * One of CommResourceNode's CHOICE_ constants; CHOICE_NONE shows no check control on any row.
     */
    private int mChoiceMode = CommResourceNode.CHOICE_SINGLE;

    /**
     * The selection handlers cast this to Activity to set the result and finish. The constructor
     * must therefore get an Activity, or those casts throw ClassCastException.
     */
    private Context context;

    /**
     * Selected nodes, compared by getId rather than by reference. getSelectList returns this same
     * list, so callers see later changes.
     */
    private ArrayList<CommResourceNode> selectList = new ArrayList<>();


    public ArrayList<CommResourceNode> getSelectList() {
        return selectList;
    }


    public ChooseGroupAdapter(ListView tree, Context context, List<CommResourceNode> datas, int defaultExpandLevel) {
        super(tree, context, datas, defaultExpandLevel);
        this.context = context;
    }

    public ChooseGroupAdapter(ListView tree, Context context, List<CommResourceNode> datas, int defaultExpandLevel, int defaultLeftRes, int arrorDrawableRes) {
        super(tree, context, datas, defaultExpandLevel, defaultLeftRes, arrorDrawableRes);
        this.context = context;
    }

    /**
     * Notifying rebinds the visible rows so their check controls switch to the new mode at once.
     */
    public void setChoiceMode(int choiceMode) {
        this.mChoiceMode = choiceMode;
        this.notifyDataSetChanged();
    }

    @Override
    public View getConvertView(CommResourceNode node, int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a new row gets an inflated ViewHolder, and a reused row takes its
        // holder from the view's tag.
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

        // Listeners are detached before the checked state is set below. Otherwise, setting a
        // recycled CheckBox would fire onCheckedChanged for the node it showed before.
        cbMultiple.setOnCheckedChangeListener(null);
        cbSingle.setOnClickListener(null);

        // The shared listeners, this adapter, read this tag to find the row's node through
        // getItem.
        cbSingle.setTag(position);
        cbMultiple.setTag(position);

        // selectList is the source of truth: the node's own flag is overwritten on every bind.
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


        // An icon of -1 means none. INVISIBLE rather than GONE keeps the icon's space in the row.
        if (node.getIcon() == -1) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(node.getIcon());
        }
        tvTitle.setText(node.getName());
        tvDesc.setVisibility(View.GONE);

        resource.setTag(position);   //设置监听
        // A new touch listener is set on every bind and reads the position from the tag, so a
        // recycled row acts for its current node.
        resource.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acting on ACTION_DOWN picks a leaf as soon as it is touched, before any scroll
                // or click is recognised.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                        return false;
                    }
                    int position = ((Integer) v.getTag());
                    CommResourceNode currentNode = (CommResourceNode) getItem(position);
                    // Only nodes whose child count is 0 are picked. Pressing a branch returns
                    // false and leaves the touch to other handlers.
                    if (currentNode.getChildrenCount() == 0) {
                        currentNode.setChecked(true);
                        notifyDataSetChanged();

                        // The selection is reset to just this node, so exactly one bean is
                        // returned.
                        selectList.clear();
                        selectList.add(currentNode);

                        Intent intent = new Intent();
                        Map<String, Object> map = selectList.get(0).bean;
                        String mapstr = TypeUtil.mapToJsonStr(map);
                        intent.putExtra("map", mapstr);

                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                        // Returning true on ACTION_DOWN makes this view receive the rest of the
                        // gesture.
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });


        return convertView;
    }

    /**
     * In single mode, checking a node first unchecks all nodes and empties selectList, then
     * re-checks this node, so afterwards selectList holds only it. Unchecking in single mode only
     * removes the node. In multiple mode the base adapter's setChildChecked and
     * setNodeParentChecked are called first.
     */
    @Override
    protected void setChecked(CommResourceNode nodeView, boolean isChecked) {
        nodeView.setChecked(isChecked);
        if (this.mChoiceMode == CommResourceNode.CHOICE_SINGLE) {
            if (isChecked) {
                setAllNodesChecked(false);
                selectList.clear();
                nodeView.setChecked(true);
            }
        } else if (this.mChoiceMode == CommResourceNode.CHOICE_MULTIPLE) {
            setChildChecked(nodeView, isChecked);
            if (nodeView.getParent() != null) {
                setNodeParentChecked(nodeView.getParent(), isChecked);
            }
        }
        // Here only this node itself is added to or removed from selectList.
        updateCheckedNode(nodeView);
        notifyDataSetChanged();
    }


    /**
     * Fired by the multiple-choice CheckBox when the user toggles it, since listeners are attached
     * only after binding.
     */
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
     * Fired by the single-choice CheckedTextView. Unlike the row press, it returns the node
     * whether or not it has children.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
            return;
        }
        int position = ((Integer) v.getTag());
        CommResourceNode currentNode = (CommResourceNode) getItem(position);

        if (v instanceof Checkable) {
            currentNode.setChecked(true);
            notifyDataSetChanged();

            selectList.clear();
            selectList.add(currentNode);

            Intent intent = new Intent();
            Map<String, Object> map = selectList.get(0).bean;
            String mapstr = TypeUtil.mapToJsonStr(map);
            intent.putExtra("map", mapstr);

            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }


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
     * Adds only a checked node whose id is not already present, so no id appears twice.
     */
    public void addCheckedData(CommResourceNode node) {
        if (node.isChecked() && !selectListContains(node)) {
            selectList.add(node);
        }
    }

    /**
     * Removes every entry with the same id, not just the first.
     */
    public void removeCheckedData(CommResourceNode node) {
        Iterator<CommResourceNode> iterator = selectList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId().equals(node.getId())) {
                iterator.remove();
            }
        }
    }

    /**
     * A linear scan by id, run once per bound row, so binding costs time in proportion to the
     * selection size.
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


}
