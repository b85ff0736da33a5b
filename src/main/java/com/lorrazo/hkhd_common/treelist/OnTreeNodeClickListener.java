/*
 * Callback for a click on a tree list row, given its node and position.
 */
package com.lorrazo.hkhd_common.treelist;

/**
 * 精简的树的列表的点击事件的接口
 */

public interface OnTreeNodeClickListener {
    public void onClick(TreeNode node, int position);
}
