/*
 * Adapts a list of string-keyed maps for RecyclerView rows that all share one layout id. Each
 * holder is a BaseMapViewHolder built from itemLayoutId. Binding runs the base bind, then the
 * overridable OnBindViewHolder overload, then the optional theItemViewEvt callback.
 */
package com.lorrazo.app_common.ui.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.List;
import java.util.Map;

public class BaseMapRecyclerAdapter extends RecyclerArrayAdapter<Map<String, Object>> {

    public BaseMapRecyclerAdapter(Context context) {
        super(context);
    }

    public BaseMapRecyclerAdapter(Context context, List<Map<String, Object>> objects) {
        super(context, objects);
    }

    public BaseMapRecyclerAdapter(Context context, Map<String, Object>[] objects) {
        super(context, objects);
    }

    /**
     * Must be set, e.g. through setItemLayoutId, before any row is created; it defaults to 0.
     */
    public int itemLayoutId;
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseMapViewHolder(parent,itemLayoutId);
    }

    @Override
    public final void OnBindViewHolder(BaseViewHolder holder, int position) {
        super.OnBindViewHolder(holder, position);
        BaseMapViewHolder baseMapViewHolder = (BaseMapViewHolder)holder;
        OnBindViewHolder(baseMapViewHolder,position);
        if(theItemViewEvt!=null)theItemViewEvt.onAdapterBindView(this,baseMapViewHolder,position);
    }

    /**
     * Empty hook for subclasses to fill the row from the map at this position.
     */
    public void OnBindViewHolder(BaseMapViewHolder holder, int position){

    }

    /**
     * 设置数据项布局
     */
    public void setItemLayoutId(int layoutId){
        itemLayoutId = layoutId;
    }

    /**
     * Optional; while it is null, no callback is made.
     */
    public RvFragmentEvent theItemViewEvt=null;

}
