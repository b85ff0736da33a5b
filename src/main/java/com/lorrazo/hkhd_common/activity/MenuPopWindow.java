/*
 * Shows a popup menu whose rows come from a list of maps, rendered by a ListView inside an
 * inflated layout, 100dp wide, as tall as its content, focusable and with a transparent
 * background. The constructor stores the context and rows, then builds the view and adapter. Row
 * clicks go to whichever listener was set through setItemListener, and refreshData hands the
 * adapter a new list and redraws.
 */
package com.lorrazo.hkhd_common.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrazo.hkhd_common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context mContext;
    private ListView mListView;
    private List<Map<String,Object>> items=new ArrayList<>();
    private BaseStringAdapter mAdapter;
    private String name;

    public MenuPopWindow(Context context, List<Map<String,Object>> items,String name) {
        super(context);
        // Context and rows must be assigned before init, which inflates with the context and hands
        // the rows to the adapter.
        mContext = context;
        this.items = items;
        init(name);
    }

    private IOnItemSelectListener mItemSelectListener;


    public void setItemListener(IOnItemSelectListener listener) {
        this.mItemSelectListener = listener;
    }

    interface IOnItemSelectListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private void init(String name) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_menu, null);
        setContentView(view);
        setWidth(dip2px(mContext,100));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);      // 设置弹出窗体的高
        setFocusable(true);         // 设置弹出窗体可获得焦点
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new BaseStringAdapter(mContext,items);
        mAdapter.setValue(name);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void refreshData(List<Map<String, Object>> list){
        // A null list is ignored, so the rows already shown stay in place.
        if(list == null) {
            return;
        }
        mAdapter.setRefreshData(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are dropped silently when no listener has been set.
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(parent,view,position,id);
        }

    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 100dp at density 1.5
        // gives 150.5, which becomes 150.
        return (int) (dpValue * scale + 0.5f);
    }
}
