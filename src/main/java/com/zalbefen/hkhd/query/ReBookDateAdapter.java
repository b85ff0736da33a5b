/*
 * Recycler adapter that shows one card per date map, with a week label, a day label and a per-kg
 * price, and paints at most one card as selected. The selection is an index kept in the adapter;
 * setSelectedPosition stores it and rebinds every row so the old and new selected cards both
 * repaint.
 */
package com.zalbefen.hkhd.query;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.zalbefen.hkhd.R;

import java.util.List;
import java.util.Map;

public class ReBookDateAdapter extends RecyclerView.Adapter<ReBookDateAdapter.MyHolder> {

    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Index of the highlighted row; -1 means none, and a value outside the list matches no row.
     */
    private int selectedPosition = -1;

    public ReBookDateAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_hkhd_book_date_item, parent, false);
        return new ReBookDateAdapter.MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // Reads the 周日期, 月日期 and 价格 keys; a price of "80" displays as "￥80/kg".
        Map<String, Object> itemData = list.get(position);
        String 日期 = TypeUtil.ObjToStrNotNull(itemData.get("周日期"));
        String 确认日期 = TypeUtil.ObjToStrNotNull(itemData.get("月日期"));
        String 单位价格 = TypeUtil.ObjToStrNotNull(itemData.get("价格"));

        holder.tv_week.setText(日期);
        holder.tv_day.setText(确认日期);
        holder.tv_price.setText("￥"+单位价格+"/kg");

        // Both branches set the background and all three text colours, so a recycled holder never
        // keeps the styling of the row it showed before.
        if (selectedPosition != -1 && selectedPosition == position) {
            holder.ll_parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_hollow_white));
            holder.tv_day.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_week.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.ll_parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_bg_solid_white));
            holder.tv_day.setTextColor(context.getResources().getColor(R.color.theme_color));
            holder.tv_week.setTextColor(context.getResources().getColor(R.color.theme_color));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.theme_color));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public void setList(List<Map<String, Object>> list) {
        // No notify call is made here, so the caller must refresh the adapter afterwards, for
        // example through setSelectedPosition.
        this.list = list;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views once per inflated card, so binding never searches the view tree.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView tv_week;
        TextView tv_day;
        TextView tv_price;
        LinearLayout ll_parent;
        public MyHolder(View itemView) {
            super(itemView);
            tv_week = itemView.findViewById(R.id.tv_week);
            tv_day = itemView.findViewById(R.id.tv_day);
            tv_price = itemView.findViewById(R.id.tv_price);
            ll_parent = itemView.findViewById(R.id.ll_parent);
        }
    }
}
