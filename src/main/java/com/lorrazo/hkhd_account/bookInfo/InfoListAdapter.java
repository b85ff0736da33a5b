/*
 * Lets the base CtPgListAdapter build each row, tags the row's map with the type given to the
 * constructor, and then hands the map and view to an optional OrderDetailHelper to fill in.
 */
package com.lorrazo.hkhd_account.bookInfo;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;

import java.util.List;
import java.util.Map;

public class InfoListAdapter extends CtPgListAdapter {
    private final static  String TAG = "InfoListAdapter";
    private List<Map<String, Object>> list;

    /**
     * While this is null, rows stay exactly as the base adapter built them.
     */
    public OrderDetailHelper orderDetailHelper = null;
    private String type;

    public InfoListAdapter(String type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, Object> item = getItemMap(position);
        // TYPE is written into the map returned by getItemMap before the helper sees it, so
        // loadItemView can branch on which list the row belongs to.
        item.put("TYPE", type);
        if (orderDetailHelper != null) {
            orderDetailHelper.loadItemView(item,view);
        }


        return view;
    }


}
