/*
 * Owns an IndexScroller for one ListView and routes the list's draw, touch, adapter and size
 * events to it, skipping each call while the scroller is null. The scroller is built in the
 * constructor, so it receives events even while indexable is still false. setIndexable(false)
 * discards it; setIndexable(true) rebuilds it, sizes it to the list and gives it the list's
 * current adapter. Touches go to the scroller first, and those it does not consume feed a gesture
 * detector whose fling shows the index.
 */
package com.lorrazo.common.ui.indexlv;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 支持索引的帮助类
 */
public class IndexableListViewHelper {
    private boolean indexable = false;
    public IndexScroller mScroller = null;
    private GestureDetector gestureDetector = null;
    private Context context;
    private ListView listView;
    public IndexableListViewHelper(Context theCtx,ListView listView){
        context = theCtx;
        this.listView = listView;
        mScroller = new IndexScroller(context, this.listView);
    }

    public boolean isIndexable() {
        return indexable;
    }

    public void setIndexable(boolean indexable) {
        this.indexable = indexable;
        if (this.indexable) {
            if (mScroller == null) {
                mScroller = new IndexScroller(context, listView);
                // A new scroller has never received onSizeChanged, so it gets the list's current
                // size, with old and new values equal.
                mScroller.onSizeChanged(listView.getWidth(), listView.getHeight(), listView.getWidth(), listView.getHeight());
            }
            // Runs on every enable, so a scroller that already existed is also given the current
            // adapter again.
            setAdapter(listView.getAdapter());
        } else {
            // Disabling drops the scroller; a later setIndexable(true) creates a new one.
            if (mScroller != null) {
                mScroller.hide();
                mScroller = null;
            }
        }
    }

    public void draw(Canvas canvas) {
        if (mScroller != null)
            mScroller.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (mScroller != null && mScroller.onTouchEvent(ev)) {
            return true;
        }
        // Built on the first touch the scroller does not consume, then reused for all later
        // touches.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (mScroller != null) {
                        mScroller.show();
                    }
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }
        // The wrapping views use this result to decide whether the list itself still handles the
        // event.
        return gestureDetector.onTouchEvent(ev);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mScroller != null)
            mScroller.setAdapter(adapter);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mScroller != null)
            mScroller.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean isIndexShowing() {
        if (mScroller != null)
            return mScroller.isIndexShowing();
        return false;
    }
}
