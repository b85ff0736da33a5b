/*
 * Backs the picker grid with the items of the current folder, drawing a thumbnail and a check
 * button per cell. The selectedMedia list is shared with the caller and changed in place by the
 * check buttons, capped at photoSize entries. After each tap the optional onSeletedMediaChange
 * listener is told, so the caller can refresh counts. Switching folders takes setCurrentFolder
 * followed by notifyDataSetChanged, since getCount and getView read currentFolder on every call.
 */
package com.lorrazo.app_common.selectlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.lorrazo.app_common.R;
import com.lorrazo.app_common.ui.CommonViewHolder;
import com.lorrazo.app_common.utils.ImageLoaderHelper;
import com.lorrazo.ba.ct.UserApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter {
	private  ArrayList<String> selectedMedia;
	private MediaFolder currentFolder;
	private DisplayImageOptions options;
	private Context context;
	private onSeletedMediaChange mSeletedMediaChange;
	private int photoSize;
	private int mediaType;

	public MediaFolder getCurrentImageFolder() {
		return currentFolder;
	}

	public void setCurrentFolder(MediaFolder currentFolder) {
		this.currentFolder = currentFolder;
	}

	public MediaAdapter(Context context,int mediaType, ArrayList<String> selectedMedia, MediaFolder currentFolder, int photoSize) {
		this.mediaType = mediaType;
		this.context = context;
		this.selectedMedia = selectedMedia;
		this.currentFolder = currentFolder;
		this.photoSize = photoSize;
		// Loading, empty URI and failure all show the same placeholder; resetViewBeforeLoading
		// clears a recycled cell before its new image arrives.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_picture_loading) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.ic_picture_loading) // image连接地址为空时
				.showImageOnFail(R.drawable.ic_picture_loading) // image加载失败
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
				.considerExifParams(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 构建完成
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	public int getCount() {
		// Throws if currentFolder is null, so a folder must be set before the grid is laid out.
		return currentFolder.mediaList.size();
	}

	public View getView(int i, View convertView, ViewGroup p) {
		CommonViewHolder holder;
		if (convertView == null) {
			holder = new CommonViewHolder(context, R.layout.act_selete_media_item);
			convertView = holder.getConvertView();
			convertView.setTag(holder);
		}
		else {
			holder = (CommonViewHolder) convertView.getTag();
		}

		ImageView iv_media_thumb = holder.get(R.id.iv_media_thumb);
		Button check = holder.get(R.id.check);
		ImageView iv_video_sign = holder.get(R.id.iv_video_sign);
		// 2 = video
		if (mediaType == 2) {
			iv_video_sign.setVisibility(View.VISIBLE);
		}
		else {
			iv_video_sign.setVisibility(View.GONE);
		}

		final MediaItem item = currentFolder.mediaList.get(i);
		if (item.isVideo()) {
			iv_media_thumb.setImageResource(R.drawable.ic_picture_loading);
			VideoThumbnailLoader.getInstance(3, VideoThumbnailLoader.Type.LIFO).loadImage(item.getPath(), iv_media_thumb);
		}
		else {
			ImageLoaderHelper.getInstance().displayFromSDCard(context, item.getPath(), iv_media_thumb, options);
		}

		// Read before the listener is set, so the check state of a recycled cell is reset to this
		// item's state at the end of getView.
		boolean isChecked = selectedMedia.contains(item.getPath()) ;
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping toggles the path: a selected path is removed; otherwise it is added
				// unless the list already holds photoSize paths. With photoSize 9 and 9 chosen,
				// tapping a new cell shows a toast, adds nothing and leaves the button unselected.
				if (selectedMedia.contains(item.getPath())) {
					selectedMedia.remove(item.getPath());
				} else if (selectedMedia.size() == photoSize){
					UserApp.showToast("最多只能选" + photoSize + "张图片");
				}
				else {
					selectedMedia.add(item.getPath());
				}
				v.setSelected(selectedMedia.contains(item.getPath()));
				if (mSeletedMediaChange != null) {
					mSeletedMediaChange.onChanged();
				}
			}
		});
		check.setSelected(isChecked);
		return convertView;
	}

	public void setOnSeletedMediaChange(onSeletedMediaChange l) {
		this.mSeletedMediaChange = l;
	}

	public interface onSeletedMediaChange {
		void onChanged();
	}
}
