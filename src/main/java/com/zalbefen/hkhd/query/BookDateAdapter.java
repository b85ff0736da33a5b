/*
 * Renders bookable dates as selectable cells, each built from a map with weekday, month-day and
 * price, and highlights one of them. The caller supplies data through the constructor or setList
 * and marks the chosen cell with setSelectedPosition. That method stores the index and redraws the
 * list. getView then paints the selected cell with a hollow background and white text, and every
 * other cell solid white with theme-colored text.
 */
package com.zalbefen.hkhd.query;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.hkhd_common.ViewHolder;
import com.zalbefen.hkhd.R;

import java.util.List;
import java.util.Map;

public class BookDateAdapter extends BaseAdapter {

    /**
     * -1 means no cell is selected, which stays the state until setSelectedPosition is first
     * called.
     */
    private int selectedPosition = -1;
    private List<Map<String, Object>> list;
    private Context context;

    public BookDateAdapter(Context context, List<Map<String, Object>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * This only swaps the reference, so the caller must call notifyDataSetChanged afterwards for
     * the rows to show the new data.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows and getView, which reads list
        // directly, is never reached with a null list.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions here, unlike the other adapters in this package, which return 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, R.layout.act_hkhd_book_date_item);
            convertView = holder.getConvertView();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LinearLayout ll_parent = (LinearLayout) holder.get(R.id.ll_parent);

        TextView tv_week = (TextView) holder.get(R.id.tv_week);
        TextView tv_day = (TextView) holder.get(R.id.tv_day);
        TextView tv_price = (TextView) holder.get(R.id.tv_price);

        Map<String, Object> map = list.get(position);

        tv_week.setText(TypeUtil.ObjectToString(map.get("周日期")));
        tv_day.setText(TypeUtil.ObjectToString(map.get("月日期")));
        // The price gets a yuan sign in front and a per-kilogram suffix, so a price value of 12.5
        // is shown as ￥12.5/kg.
        tv_price.setText("￥" + TypeUtil.ObjectToString(map.get("价格")) + "/kg");

        // Both branches set the background and all three text colors. Rows are recycled, so this
        // ensures a previously highlighted row carries no leftover styling when reused for another
        // date.
        if (selectedPosition != -1 && selectedPosition == position) {
            ll_parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_hollow_white));
            tv_day.setTextColor(context.getResources().getColor(R.color.white));
            tv_week.setTextColor(context.getResources().getColor(R.color.white));
            tv_price.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            ll_parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_white));
            tv_day.setTextColor(context.getResources().getColor(R.color.theme_color));
            tv_week.setTextColor(context.getResources().getColor(R.color.theme_color));
            tv_price.setTextColor(context.getResources().getColor(R.color.theme_color));
        }







        return convertView;
    }
}
