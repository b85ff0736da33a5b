/*
 * A ListView that overlays an alphabetical index by passing drawing, adapter and size changes to
 * one IndexableListViewHelper after the ListView handles them. Touch runs the other way: the
 * helper sees each event first and can consume it before the list does.
 */
package com.lorrazo.common.ui.indexlv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorrazo.ba.ct.TypeUtil;

/**
 * 支持索引（IndexableListViewHelper 类的控件封装）
 */
public class IndexableListView extends ListView {
    private IndexableListViewHelper idxHelper = null;

    public IndexableListView(Context context) {
        super(context);
        getIdxHelper();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getIdxHelper();
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getIdxHelper();
    }

    /**
     * Called from each constructor, once getContext() is valid, so the helper exists before any
     * draw or touch; later calls return the same instance.
     */
    public IndexableListViewHelper getIdxHelper() {
        if (idxHelper == null) {
            idxHelper = new IndexableListViewHelper(getContext(), this);
        }
        return idxHelper;
    }

    /**
     * Reports the helper's indexable flag, not the platform fast-scroll state.
     */
    public boolean isFastScrollEnabled() {
        return getIdxHelper().isIndexable();
    }

    public void setIndexable(boolean indexable) {
        getIdxHelper().setIndexable(indexable);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        getIdxHelper().draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (getIdxHelper().onTouchEvent(ev))
            return true;
        // While the index is visible, touches in the rightmost 20 dp strip are consumed so they
        // never scroll or click the rows underneath.
        if (getIdxHelper().isIndexShowing() && ev.getX() > getWidth() - TypeUtil.dip2px(getContext(), 20.0f)) return true;
        return super.onTouchEvent(ev);
    }

    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        getIdxHelper().setAdapter(adapter);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getIdxHelper().onSizeChanged(w, h, oldw, oldh);
    }
}
