/*
 * Binds a list of maps to one-line rows of the platform's simple_list_item_1, each row showing the
 * map's value under the key chosen by setValue ("name" unless changed).
 */
package com.lorrazo.hkhd_common.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of a popup menu: each item map shows the value under the key set by setValue.
 */
public class BaseStringAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> items = new ArrayList<>();
    private String value = "name";

    public BaseStringAdapter(Context context, List<Map<String, Object>> items) {
        mContext = context;
        // A null list keeps the empty default, so the menu shows no rows.
        if (items != null)
            this.items = items;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setRefreshData(List<Map<String, Object>> list) {
        // Unlike the constructor this takes the list as given, null included, and does not redraw;
        // the caller calls notifyDataSetChanged.
        items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only their text is reset.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1))
                .setText(TypeUtil.ObjToStrNotNull(items.get(position).get(value)));
        return convertView;
    }
}
