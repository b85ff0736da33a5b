/*
 * Binds the activity's bitmap list to grid cells, each an image plus a delete button, and hides
 * the button on the last entry, the add tile. A delete removes the bitmap, its file and the path
 * at the same index in HKHDApp.img_list, so it relies on the two lists staying aligned, then
 * refreshes the grid. The list reference is the activity's own, so removals here show there too.
 */
package com.zalbefen.hkhd.query;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.main.HKHDApp;

import java.io.File;
import java.util.List;

public class ImageUploadAdapter extends BaseAdapter {


    private Context context;
    private List<Bitmap> list;

    /**
     * Cell side in pixels, read from the measured width of the position-0 cell and applied to
     * every image so cells are square.
     */
    private int width;

    public ImageUploadAdapter(Context context, List<Bitmap> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_image_upload_item,null);
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // recycled views must carry the current position for deletion
        holder.img_delete.setTag(position);

        if(position == 0){
            width = convertView.getMeasuredWidth();
        }

        // The add tile gets no delete button, so it cannot be removed.
        if(position == list.size() - 1){
            holder.img_delete.setVisibility(View.GONE);
        } else {
            holder.img_delete.setVisibility(View.VISIBLE);
        }

        Log.e("TAG","getView: " + convertView.getMeasuredWidth());
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = width;
        params.height = width;
        holder.imageView.setLayoutParams(params);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.imageView.setImageBitmap(list.get(position));

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the position bound to this view; the int cast selects remove(int
                // index) instead of remove(Object).
                list.remove((int) view.getTag());

                // The same index is used in the path list; deleting position 1 of [a, b, add]
                // removes b's bitmap, b's file and b's path.
                File file = new File(HKHDApp.img_list.get((int) view.getTag()));
                if (file.exists()){
                    file.delete();
                }
                HKHDApp.img_list.remove((int) view.getTag());

                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    class ViewHolder{
        ImageView imageView,img_delete;
    }

}
