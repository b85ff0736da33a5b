package com.lorrazo.hkhd_common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder for adapters: inflates the row layout, sets itself as the row's tag so a recycled row
 * gives it back, and keeps the child views it has looked up.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    public ViewHolder(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    /**
     * With a parent the row gets that parent's layout params; it is not added to it.
     */
    public ViewHolder(Context context, int layoutId, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // A recycled row gives this holder back through its tag, so the row's tag is not free for
        // other uses.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int viewId) {
        // A lookup that finds nothing stores null, and the next call searches the row again.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the caller assigns it.
        return (T) view;
    }
}
