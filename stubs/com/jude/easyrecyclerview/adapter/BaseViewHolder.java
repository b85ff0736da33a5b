/*
 * Stand-in for EasyRecyclerView (com.jude.easyrecyclerview), which Maven Central does not serve.
 * Written from what the app calls; only those members. BaseViewHolder: a view holder that
 * RecyclerArrayAdapter hands each item to through setData.
 */
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** findViewById in the item view, cast to what the caller wants. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    /** Shows the item; subclasses override it. */
    public void setData(M data) {
    }
}
