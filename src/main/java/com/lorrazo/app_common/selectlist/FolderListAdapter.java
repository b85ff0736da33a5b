/*
 * Lists media folders for a picker popup, one row per folder, with a cover taken from the folder's
 * first item, its name, its item count and a checkmark on the folder held as current. The popup
 * owning this adapter changes currentFolder through setCurrentFolder and then refreshes the list.
 * The folder list is kept by reference and read on each getCount and getView call.
 */
package com.lorrazo.app_common.selectlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrazo.app_common.R;
import com.lorrazo.app_common.ui.CommonViewHolder;
import com.lorrazo.app_common.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {
	private  ArrayList<MediaFolder> mDirPaths;
	private MediaFolder currentFolder;
	private Context context;
	private int mediaType;

	public FolderListAdapter(Context context, int mediaType, ArrayList<MediaFolder> mDirPaths, MediaFolder currentFolder) {
		this.context = context;
		this.mediaType = mediaType;
		this.mDirPaths = mDirPaths;
		this.currentFolder = currentFolder;
	}

	public MediaFolder getCurrentFolder() {
		return currentFolder;
	}

	public void setCurrentFolder(MediaFolder currentFolder) {
		this.currentFolder = currentFolder;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	public int getCount() {
		return mDirPaths.size();
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		CommonViewHolder holder;
		if (convertView == null) {
			holder = new CommonViewHolder(context, R.layout.act_select_media_dir_item);
			convertView = holder.getConvertView();
		} else {
			holder = (CommonViewHolder) convertView.getTag();
		}
		ImageView iv_dir_cover = holder.get(R.id.iv_dir_cover);
		TextView tv_dir_name = holder.get(R.id.tv_dir_name);
		TextView tv_dir_count = holder.get(R.id.tv_dir_count);
		ImageView iv_choose = holder.get(R.id.iv_choose);
		ImageView iv_dir_video_sign = holder.get(R.id.iv_dir_video_sign);
		// 2 = video
		if (mediaType == 2) {
			iv_dir_video_sign.setVisibility(View.VISIBLE);
		}
		else {
			iv_dir_video_sign.setVisibility(View.GONE);
		}

		MediaFolder folder = mDirPaths.get(i);
		try {
			// An empty mediaList makes get(0) throw; the catch below swallows that and any loader
			// error, so the row keeps whatever cover its view already had.
			MediaItem mediaItem = folder.mediaList.get(0);
			if (mediaItem.isVideo()) {

				// The placeholder is set first so a recycled row does not keep another folder's
				// cover before VideoThumbnailLoader is asked for this video's thumbnail.
				iv_dir_cover.setImageResource(R.drawable.ic_picture_loading);
				VideoThumbnailLoader.getInstance(3, VideoThumbnailLoader.Type.LIFO).loadImage(mediaItem.getPath(), iv_dir_cover);
			}
			else {
				ImageLoaderHelper.getInstance().displayFromSDCard(context, mediaItem.getPath(), iv_dir_cover);
			}
		} catch (Exception e) {

		}
		tv_dir_count.setText(folder.mediaList.size() + "张");
		tv_dir_name.setText(folder.getName());
		// Compared by reference, so the checkmark shows only on the very MediaFolder instance
		// passed in as current, not on an equal copy.
		iv_choose.setVisibility(currentFolder == folder ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
