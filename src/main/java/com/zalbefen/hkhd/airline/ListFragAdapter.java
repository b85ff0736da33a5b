/*
 * List adapter that tags every row's data map with the adapter's type before an optional helper
 * does extra binding on that row.
 */
package com.zalbefen.hkhd.airline;

import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.fragment.pglist.CtPgListAdapter;

import java.util.List;
import java.util.Map;

public class ListFragAdapter extends CtPgListAdapter {

    private static final String TAG = "ListFragAdapter";
    private String type;
    private List<Map<String, Object>> list;
    public AirLineHelper airLineHelper = null;

    public ListFragAdapter(String type) {
        this.type = type;
    }

    /**
     * 重写该方法列表自动调用该方法重写view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        Map<String, Object> map = this.getItemMap(position);
        // The type goes in under TYPE, the key AirLineHelper reads from the map.
        map.put("TYPE", type);
        // The helper is optional; with none set, rows get only the base binding.
        if(airLineHelper != null)
            airLineHelper.loadItemView(map, convertView);
        return convertView;
    }


}
