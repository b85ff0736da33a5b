/*
 * Supplies one full-size, stretched ImageView per drawable resource id to a Gallery. All views are
 * built up front in the constructor, in array order, and getView returns the prebuilt view for a
 * position regardless of convertView, so the list of views and the id array always have the same
 * length.
 */
package com.lorrazo.common.welcome;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGalleryAdapter extends BaseAdapter {

    private Context context;
    private List<ImageView> views = new ArrayList<ImageView>();
    private int[] resIds;

    public WelcomeGalleryAdapter(Context context, int[] resIds) {
        this.context = context;
        this.resIds = resIds;
        // The id array must not be null; an empty array gives an adapter with no items.
        for (int i = 0; i < resIds.length; ++i) {
            ImageView view = new ImageView(this.context);
            view.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setBackgroundResource(resIds[i]);
            views.add(view);// 读取本地图片资源，添加到ImageView中
        }
    }

    @Override
    public int getCount() {
        return this.resIds.length;
    }

    @Override
    public Object getItem(int position) {
        return resIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return views.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position + 1;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

}
