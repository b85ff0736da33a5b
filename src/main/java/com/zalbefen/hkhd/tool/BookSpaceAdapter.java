/*
 * Adapter that turns a list of booking rows, each a map keyed by Chinese field names, into list
 * items inflated from item_bookspace. The list is held by reference, so its size and rows are read
 * fresh on every call, and each row's fields are joined into four text views.
 */
package com.zalbefen.hkhd.tool;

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

public class BookSpaceAdapter extends BaseAdapter {
    Context context;
    List<Map<String,Object>> dataList;

    public BookSpaceAdapter(Context context, List<Map<String, Object>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id because the rows carry no key of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View datalistView = convertView;
        // A null convertView means there is no recyclable row, so a new ViewHolder inflates the
        // layout; otherwise the holder kept in the recycled view's tag is cast back and reused.
        if(datalistView == null){
            holder = new ViewHolder(context, R.layout.item_bookspace,parent);
            datalistView = holder.getConvertView();
        }else{
            holder = (ViewHolder) datalistView.getTag();
        }
        Map<String, Object> dataLists = dataList.get(position);

        //日期
        TextView datetime = holder.get(R.id.tv_time);
        //航线
        TextView airline = holder.get(R.id.tv_airName);
        //重量 体积
        TextView weightvol = holder.get(R.id.tv_weiAndSize);
        //总销售
        TextView totalsale = holder.get(R.id.tv_price);

        // Shows the date and the period separated by one space.
        datetime.setText(TypeUtil.ObjToStrNotNull(dataLists.get("日期"))
                +" "+TypeUtil.ObjToStrNotNull(dataLists.get("周期")));
        airline.setText(TypeUtil.ObjToStrNotNull(dataLists.get("航线")));
        // Weight and volume are joined with a comma, e.g. "120,0.8".
        weightvol.setText(TypeUtil.ObjToStrNotNull(dataLists.get("重量"))
                +","+TypeUtil.ObjToStrNotNull(dataLists.get("体积")));
        String price = TypeUtil.ObjToStrNotNull(dataLists.get("总销售"));
        // An empty or missing total shows "￥0"; any other value is shown as stored, with no sign
        // added.
        totalsale.setText(price.equals("")?"￥0":price);
        return datalistView;
    }
}
