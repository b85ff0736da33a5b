/*
 * Binds a list of maps to rows built from grid_item_menu, each showing an arrow icon and the
 * entry's "itemName" text. When a row is tapped, the adapter closes the sliding drawer first and
 * then asks the jump helper to go to that row's position. The list, drawer and helper come from
 * the caller, and the adapter reads the list live on every call.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.lorrazo.maps.R;

import java.util.List;
import java.util.Map;

/** Map的地址菜单适配器 */
public class MapSelectedMenuAdapter extends BaseAdapter {
    private Context context; // 上下文
    private List<Map<String, Object>> items; // 地址列表
    private SlidingDrawer drawer;
    private MapFastJumpHelper jumpHelper;

    public MapSelectedMenuAdapter(Context context, List<Map<String, Object>> items, SlidingDrawer drawer, MapFastJumpHelper jumpHelper) {
        this.context = context;
        this.items = items;
        this.drawer = drawer;
        this.jumpHelper = jumpHelper;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater listContainer = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.grid_item_menu, null);
        }

        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        TextView text = (TextView) convertView.findViewById(R.id.area_name);
        image.setImageResource(R.drawable.icon_arrow);
        // Every entry must hold a non-null "itemName" value, because toString is called on it
        // directly.
        text.setText(items.get(position).get("itemName").toString());

        // A new listener is set on every bind, so a recycled row always jumps to its current
        // position and not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                drawer.close();
                jumpHelper.gotoAreaItem(position);
            }
        });

        return convertView;
    }
}
