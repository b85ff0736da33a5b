/*
 * Lists cargo dimension entries (length, width, height, count, unit), each a map, and lets the
 * user delete one by tapping its delete icon. The adapter holds the caller's list object itself,
 * so a deletion removes the element from that shared list and then redraws.
 */
package com.zalbefen.hkhd.query;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_common.ViewHolder;
import com.zalbefen.hkhd.R;

import java.util.List;
import java.util.Map;

public class FormatAdapter extends BaseAdapter {
    private Context context;
    private List list;

    public FormatAdapter(Context context, List list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, because there is no guard before size() is called.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so rows can only be identified by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, R.layout.act_hkhd_book_format_item);
            convertView = holder.getConvertView();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> aMap = TypeUtil.CastToMap_SO(getItem(position));
        TextView tv_lenght = (TextView) holder.get(R.id.format_length);
        TextView tv_width = (TextView) holder.get(R.id.format_width);
        TextView tv_height = (TextView) holder.get(R.id.format_height);
        TextView tv_num = (TextView) holder.get(R.id.format_num);
        TextView tv_unit = (TextView) holder.get(R.id.format_unit);
        ImageView iv_del_format = (ImageView) holder.get(R.id.iv_del_format);


        tv_lenght.setText(TypeUtil.ObjToStrNotNull(aMap.get("len")));
        tv_width.setText(TypeUtil.ObjToStrNotNull(aMap.get("width")));
        tv_height.setText(TypeUtil.ObjToStrNotNull(aMap.get("height")));
        tv_num.setText(TypeUtil.ObjToStrNotNull(aMap.get("num")));
        tv_unit.setText(TypeUtil.ObjToStrNotNull(aMap.get("unit")));


        // The row's position is stored in the icon's tag at bind time. The click handler reads it
        // from the view it was given, so a recycled icon deletes the entry it currently shows.
        iv_del_format.setTag(position);
        iv_del_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int mPosition = TypeUtil.ObjectToInt(v.getTag());
                // mPosition is an int, so List.remove(int) removes by index, not by value. For
                // example, tapping the second row's icon removes element 1 and shifts later
                // entries up by one.
                list.remove(mPosition);
                // Redrawing rebinds every visible row, which rewrites each icon's tag with its
                // new, shifted position.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
