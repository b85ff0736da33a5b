/*
 * Tree node whose TreeNode values come from a bean map. The bean's ID, PID and nodeName values are
 * each passed through ObjToStrNotNull, and the map itself is passed too. The child count is read
 * from the bean's CHILDCOUNT, defaulting to 0, rather than counted from loaded children, and the
 * adapters treat 0 as a pickable leaf.
 */
package com.lorrazo.hkhd_common.treelist;

import android.support.annotation.IntDef;

import com.lorrazo.ba.ct.TypeUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * CommResourceNode的注解
 * 可以支持
 * 单选---- CHOICE_SINGLE
 * 复选---- CHOICE_MULTIPLE
 */

public class CommResourceNode extends TreeNode<String, Map<String, Object>> {

    /**
     * The source-only IntDef lets lint check that an annotated int is one of the three choice
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE) // 注解，普通，源文件
    @IntDef({CHOICE_NONE, CHOICE_SINGLE, CHOICE_MULTIPLE})  //参数
    public @interface ResouseChoiceMode {
    }

    public static final int CHOICE_NONE = 0;
    public static final int CHOICE_SINGLE = 1;
    public static final int CHOICE_MULTIPLE = 2;
    int childCount = 0;

    /**
     * 构造方法
     */
    public CommResourceNode(Map<String, Object> bean) {
        super(TypeUtil.ObjToStrNotNull(bean.get("ID"))
                , TypeUtil.ObjToStrNotNull(bean.get("PID"))
                , TypeUtil.ObjToStrNotNull(bean.get("nodeName"))
                , bean);
        childCount = TypeUtil.ObjectToIntDef(bean.get("CHILDCOUNT"), 0);
    }

    @Override
    public int getChildrenCount() {
        return childCount;
    }
}
