/*
 * Row holder for map items that caches child view lookups by id, so repeated binds of a recycled
 * row skip searching the view tree.
 */
package com.lorrazo.app_common.ui.recyclerview;

import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.Map;

public class BaseMapViewHolder extends BaseViewHolder<Map<String, Object>> {

    private SparseArray<View> mViews = new SparseArray<>();

    public BaseMapViewHolder(View itemView) {
        super(itemView);
    }


    public BaseMapViewHolder(ViewGroup parent, @LayoutRes int res) {
        // Inflates without attaching; RecyclerView attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }


    // 缓存查找过的子控件
    public <T extends View> T getView(int viewId) {
        // On a cache miss the base holder's $ lookup is used; an id that is not found is stored as
        // null and looked up again next time. The result is an unchecked cast, so a wrong view
        // type fails where it is assigned.
        View view = mViews.get(viewId);
        if (view == null) {
            view = $(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

}
