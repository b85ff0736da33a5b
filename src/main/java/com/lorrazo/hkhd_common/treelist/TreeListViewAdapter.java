/*
 * Keeps two node lists: mAllNodes, the whole tree flattened depth-first by buildTree, and mNodes,
 * the rows filterVisibleNodes picks from it. Any change of structure or expansion rebuilds mNodes
 * and then notifies the list, so positions always index mNodes. Subclasses supply the row view
 * through getConvertView and use the check helpers to keep parent and child checks consistent.
 */
package com.lorrazo.hkhd_common.treelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形列表适配器：节点按 id/pId 连成树，列表只显示根节点和展开节点下的子节点。
 * 点击一行展开或收起它，再通知 OnTreeNodeClickListener。
 */
public abstract class TreeListViewAdapter<T extends TreeNode> extends BaseAdapter {
    protected Context mContext;
    protected ListView mTree;
    protected LayoutInflater mInflater;
    /**
     * Every node, parents before their children.
     */
    protected List<T> mAllNodes = new ArrayList<T>();
    /**
     * The rows shown: nodes whose ancestors are all expanded.
     */
    protected List<T> mNodes = new ArrayList<T>();
    /**
     * -1 when no arrow is given; leaves are also set to -1.
     */
    private int iconExpand = -1;
    private int iconNoExpand = -1;
    private OnTreeNodeClickListener onTreeNodeClickListener;

    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        this(tree, context, datas, defaultExpandLevel, -1, -1);
    }

    /**
     * Nodes above defaultExpandLevel start expanded (-1: none). iconExpand / iconNoExpand are the
     * arrows of expanded and collapsed nodes that have children.
     */
    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
        mTree = tree;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.iconExpand = iconExpand;
        this.iconNoExpand = iconNoExpand;
        // Parent links are set here, before expansion and filtering read the tree.
        buildTree(datas);
        for (T node : mAllNodes) {
            if (node.getLevel() < defaultExpandLevel)
                node.setExpand(true);
        }
        filterVisibleNodes();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header rows (pull to refresh) come before the nodes.
                position -= mTree.getHeaderViewsCount();
                // Also skips footer rows, whose positions lie past the last node.
                if (position < 0 || position >= mNodes.size())
                    return;
                T node = mNodes.get(position);
                // The listener gets the node and position as they were before the tap re-filtered
                // the rows.
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null)
                    onTreeNodeClickListener.onClick(node, position);
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    /**
     * Replaces the nodes; a node keeps its expanded and checked state.
     */
    public void setNodeList(List<T> datas) {
        // buildTree resets only parent and child links, so expand and check flags stay on the node
        // objects.
        buildTree(datas);
        filterVisibleNodes();
        notifyDataSetChanged();
    }

    public void expandOrCollapse(int position) {
        T node = mNodes.get(position);
        // Taps on leaves change nothing and cause no redraw.
        if (node != null && node.getChildrenCount() > 0) {
            node.setExpand(!node.isExpand());
            filterVisibleNodes();
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void buildTree(List<T> datas) {
        Map<Object, T> byId = new HashMap<Object, T>();
        for (T node : datas) {
            // Links from an earlier build are cleared first so children are not added twice.
            node.setParent(null);
            node.getChildren().clear();
            // With duplicate ids the later node is the one children attach to.
            byId.put(node.getId(), node);
        }
        List<T> roots = new ArrayList<T>();
        for (T node : datas) {
            T parent = byId.get(node.getpId());
            // A node whose pId matches no id, or its own id, becomes a root.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            } else {
                roots.add(node);
            }
        }
        mAllNodes.clear();
        // Roots in input order, each followed by its subtree; e.g. A, B(pId A), C, D(pId A)
        // flatten to A, B, D, C.
        for (T root : roots)
            addNode(root);
    }

    @SuppressWarnings("unchecked")
    private void addNode(T node) {
        mAllNodes.add(node);
        for (Object child : node.getChildren())
            addNode((T) child);
    }

    private void filterVisibleNodes() {
        mNodes.clear();
        for (T node : mAllNodes) {
            // Icons are reset on every pass so they follow the new expand state.
            if (node.getChildrenCount() > 0)
                node.setIcon(node.isExpand() ? iconExpand : iconNoExpand);
            else
                node.setIcon(-1);
            if (node.isParentExpand())
                mNodes.add(node);
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T node = mNodes.get(position);
        convertView = getConvertView(node, position, convertView, parent);
        // Children are indented by their depth.
        convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
        return convertView;
    }

    public abstract View getConvertView(T node, int position, View convertView, ViewGroup parent);

    /**
     * Checks or unchecks the node; subclasses keep their selection with it.
     */
    protected void setChecked(T node, boolean isChecked) {
        // Sets the node only; children and parents are left to the two helpers below.
        node.setChecked(isChecked);
    }

    protected void setAllNodesChecked(boolean isChecked) {
        for (T node : mAllNodes)
            node.setChecked(isChecked);
    }

    /**
     * Gives every descendant of the node the same check.
     */
    protected void setChildChecked(TreeNode node, boolean isChecked) {
        for (Object child : node.getChildren()) {
            ((TreeNode) child).setChecked(isChecked);
            // Depth-first, so grandchildren follow as well.
            setChildChecked((TreeNode) child, isChecked);
        }
    }

    /**
     * A parent is checked when all its children are, and unchecked as soon as one is not; the
     * same goes on up the tree.
     */
    protected void setNodeParentChecked(TreeNode parent, boolean isChecked) {
        if (parent == null)
            return;
        // Unchecking skips the scan: the parent and every ancestor above it become unchecked at
        // once.
        boolean all = isChecked;
        if (isChecked) {
            for (Object child : parent.getChildren()) {
                if (!((TreeNode) child).isChecked()) {
                    all = false;
                    break;
                }
            }
        }
        // e.g. children X checked and Y not: checking X leaves the parent unchecked, and that
        // false carries up.
        parent.setChecked(all);
        setNodeParentChecked(parent.getParent(), all);
    }
}
