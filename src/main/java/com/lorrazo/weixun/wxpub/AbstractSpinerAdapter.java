/*
 * Base adapter for drop-down (spinner) lists that shows each object's toString text in a single
 * TextView. refreshData swaps in a new list and clamps the selected index. On every getView call
 * the adapter reads the comma-separated global parameter "C" as the set of chosen entries. The
 * entries "确定", "全选" and "清空" are drawn bold as action items. Any other entry is black when it
 * appears in that set and grey when it does not. Views are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.lorrazo.weixun.wxpub;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.weixun.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mObjects = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Selected index kept by refreshData.
     */
    private int mSelectItem = 0;

    String []selectedItems;
    boolean itemSelected=false;

    String paramValue;

    public static class ViewHolder {
        public TextView mTextView;
    }


    public AbstractSpinerAdapter(Context mContext) {
        init(mContext);
    }

    /**
     * The index is clamped into range, so with 5 objects -3 becomes 0 and 7 becomes 4. On an empty
     * list it ends up at -1, because the second check sets it to size - 1.
     */
    public void refreshData(List<T> objects, int selIndex) {
        mObjects = objects;
        if (selIndex < 0) {
            selIndex = 0;
        }
        if (selIndex >= mObjects.size()) {
            selIndex = mObjects.size() - 1;
        }
        mSelectItem = selIndex;
    }

    private void init(Context pContext) {
        mContext = pContext;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        // Always returns the object's toString text. getView casts this result to String.
        return mObjects.get(pos).toString();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup pParent) {
        // The parameter is re-read on every row, so changes to "C" show on the next redraw. "a,b"
        // splits into ["a", "b"].
        paramValue = UserApp.curApp().getGParamValue("C");
        selectedItems=paramValue.split(",");
        // The flag is a field that outlives each call, so it has to be reset here. Otherwise one
        // selected row would leave later rows black.
        itemSelected=false;

        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            // The view is inflated without a parent. A recycled view reuses the holder saved in
            // its tag.
            view = mInflater.inflate(R.layout.spiner_item_layout, null);

            holder = new ViewHolder();
            holder.mTextView = (TextView) view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        String item = (String)getItem(pos);
        holder.mTextView.setText(item);
        // The comparisons are exact, so an action label with extra spaces falls through to the
        // selection check.
        if(item.equals("确定"))
        {
            holder.mTextView.setTextColor(Color.RED);
            holder.mTextView.getPaint().setFakeBoldText(true);
        }
        else if(item.equals("全选"))
        {
            holder.mTextView.setTextColor(Color.BLACK);
            holder.mTextView.getPaint().setFakeBoldText(true);
        }
        else if(item.equals("清空"))
        {
            holder.mTextView.setTextColor(Color.BLACK);
            holder.mTextView.getPaint().setFakeBoldText(true);
        }
        else {
            //取消加粗字体
            holder.mTextView.getPaint().setFakeBoldText(false);

            for (int i=0;i<selectedItems.length;i++)
            {
                // Compares the displayed text with each entry of "C" and stops at the first match.
                if(selectedItems[i].equals(holder.mTextView.getText().toString()))
                {
                    itemSelected=true;
                    break;
                }
            }


            if (itemSelected) {
                holder.mTextView.setTextColor(Color.BLACK);
            }
            else {
                holder.mTextView.setTextColor(0xff939393);//该项没选中，把字体颜色变灰色
            }
        }


        return view;
    }

    public interface IOnItemSelectListener{
        void onItemClick(int selIndex);
    }

}
