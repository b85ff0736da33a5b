/*
 * Gives XListView the index overlay of IndexableListView by passing drawing, adapter and size
 * changes to a lazily created IndexableListViewHelper after XListView handles them. The helper
 * sees each touch first, and any event it does not consume goes straight to XListView, with no
 * right-edge strip set aside for the visible index.
 */
package com.lorrazo.common.ui.indexlv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.lorrazo.common.ui.XListView;

/**
 * XListView 支持索引（IndexableListViewHelper 类的控件封装）
 */
public class IndexableXListView extends XListView {
    private IndexableListViewHelper idxHelper = null;
    public IndexableXListView(Context context) {
        super(context);
        getIdxHelper();
    }

    public IndexableXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getIdxHelper();
    }

    public IndexableXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getIdxHelper();
    }

    /**
     * Called from each constructor, so the helper exists before any draw or touch; later calls
     * return the same instance.
     */
    public IndexableListViewHelper getIdxHelper() {
        if (idxHelper == null) {
            Context ctx = getContext();
            idxHelper = new IndexableListViewHelper(ctx, this);
        }
        return idxHelper;
    }

    /**
     * Returns the helper's indexable flag rather than the platform fast-scroll state.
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
