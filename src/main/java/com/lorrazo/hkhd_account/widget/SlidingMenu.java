/*
 * Row that scrolls sideways to uncover a menu beside its content; the scroll offset alone is the
 * open state, and closing animates back to the start.
 */
package com.lorrazo.hkhd_account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 列表行的侧滑菜单：内容右侧的菜单（删除按钮）随横向滑动露出；滑开即为打开状态。
 */
public class SlidingMenu extends HorizontalScrollView {

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        // Any offset counts, so a row dragged one pixel is open.
        return getScrollX() > 0;
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
    }
}
