package com.lorrazo.hkhd_common.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的节点：id、父节点id、名称和所带的数据 bean。父子关系由 TreeListViewAdapter 按 id/pId 建立。
 */
public class TreeNode<K, B> {
    private K id;
    private K pId;
    private String name;
    public B bean;

    /**
     * A node starts collapsed and unchecked.
     */
    private boolean isExpand = false;
    private boolean isChecked = false;
    /**
     * Drawable of the expand arrow; -1 when the row shows none.
     */
    private int icon = -1;
    private TreeNode parent;
    /**
     * getChildren hands out this list itself; buildTree clears and fills it in place.
     */
    private List<TreeNode> children = new ArrayList<TreeNode>();

    public TreeNode(K id, K pId, String name, B bean) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.bean = bean;
    }

    public K getId() {
        return id;
    }

    public K getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public TreeNode getParent() {
        return parent;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    /**
     * Number of children the node has; subclasses may know it before the children are loaded.
     */
    public int getChildrenCount() {
        return children.size();
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isParentExpand() {
        // A root is always visible; any other node only when every ancestor is expanded.
        if (parent == null)
            return true;
        return parent.isExpand() && parent.isParentExpand();
    }

    /**
     * Depth in the tree: 0 for a root.
     */
    public int getLevel() {
        // Walks up to the root on each call, and getView calls it for every row.
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
