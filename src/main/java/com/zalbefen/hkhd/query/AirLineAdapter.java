/*
 * Turns a list of flight records, each a string-keyed map, into rows of the air result layout.
 * getView recycles rows through ViewHolder and fills four text views (flight number, departure
 * time, arrival time, delivery cutoff) from fixed map keys.
 */
package com.zalbefen.hkhd.query;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_common.ViewHolder;
import com.zalbefen.hkhd.R;

import java.util.List;
import java.util.Map;

public class AirLineAdapter extends BaseAdapter {
    private Context        context = null;
    private List           list    = null;

    public AirLineAdapter(Context context, List list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, because size() is called on it
        // directly here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must tell rows apart by position, not by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, R.layout.act_hkhd_result_air_item);
            convertView = holder.getConvertView();
        } else {
            // A recycled row's ViewHolder is read back from the view tag, and all four text views
            // are overwritten below, so no text from the row's previous record remains.
            holder = (ViewHolder) convertView.getTag();
        }

        // CastToMap_SO turns the raw list element into a map, so each element is expected to hold
        // the four keys read below.
        Map<String, Object> amap = TypeUtil.CastToMap_SO(getItem(position));
        TextView tv_lineNo = (TextView) holder.get(R.id.tv_lineNo);
        TextView tv_startTime = (TextView) holder.get(R.id.tv_startTime);
        TextView tv_endTime = (TextView) holder.get(R.id.tv_endTime);
        TextView tv_stopTime = (TextView) holder.get(R.id.tv_stopTime);

        tv_startTime.setText(TypeUtil.ObjToStrNotNull(amap.get("起飞时间")));
        tv_endTime.setText(TypeUtil.ObjToStrNotNull(amap.get("到达时间")));
        tv_lineNo.setText(TypeUtil.ObjToStrNotNull(amap.get("航班号")));
        tv_stopTime.setText(TypeUtil.ObjToStrNotNull(amap.get("截止交货时间")));


        return convertView;
    }
}
