/*
 * Backs the date grid. Each row map supplies a weekday label under "WEEK" and a day under "DAY".
 * One position can be marked selected; that row gets a hollow background with white text, and the
 * others get a solid white background with theme-coloured text.
 */
package com.zalbefen.hkhd.ship;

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

public class DateAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    public DateAdapter(Context context ,List<Map<String, Object>> list) {
        this.context=context;
        this.list=list;
    }
    /**
     * Does not refresh the view by itself; the caller must call notifyDataSetChanged afterwards.
     */
    public void setList(List<Map<String, Object>> list){
        this.list=list;
    }
    /**
     * Redraws all visible rows, so the old highlight is cleared in the same pass that sets the new
     * one.
     */
    public void setSelectedPosition(int position){
        selectedPosition=position;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(final int position)
    {
        // With no list this returns the boxed integer 0 rather than a map.
        return list != null ? list.get(position) : 0;
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        ViewHolder holder;

        // New rows are inflated through ViewHolder; reused rows get their holder back from the
        // view's tag.
        if (convertView == null)
        {
            holder = new ViewHolder(context, R.layout.act_shipspace_date_item);
            convertView = holder.getConvertView();
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        LinearLayout ll_parent = (LinearLayout) holder.get(R.id.ll_parent);
        TextView tv_week = (TextView) holder.get(R.id.tv_week);
        TextView tv_day = (TextView) holder.get(R.id.tv_day);

        Map<String, Object> map = list.get(position);

        tv_week.setText(TypeUtil.ObjectToString(map.get("WEEK")));
        tv_day.setText(TypeUtil.ObjectToString(map.get("DAY")));

        // Both branches set the background and both text colours, so a recycled row never keeps
        // the style of the position it showed before.
        if(selectedPosition!= -1 && selectedPosition==position){
            ll_parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_hollow_white));
            tv_day.setTextColor(context.getResources().getColor(R.color.white));
            tv_week.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            ll_parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_white));
            tv_day.setTextColor(context.getResources().getColor(R.color.theme_color));
            tv_week.setTextColor(context.getResources().getColor(R.color.theme_color));
        }

        return convertView;
    }

}
