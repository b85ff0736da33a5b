/*
 * Shows the media folder list in a full-width popup and reports the folder the user picks.
 * initData must be called before the popup is used, since it creates the FolderListAdapter that
 * item clicks rely on. A click marks the folder as current, dismisses the popup and then hands the
 * folder and its index to the OnMediaDirSelected listener.
 */
package com.lorrazo.app_common.selectlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrazo.app_common.R;

import java.util.ArrayList;

public class MediaDirListPopupWindow extends PopupWindow {

	private Context context;
	private ListView listView;
	private ArrayList<MediaFolder> mDirPaths;
	private MediaFolder currentImageFolder;
	private OnMediaDirSelected mImageDirSelected;
	private FolderListAdapter folderAdapter;
	private int mediaType;

	public MediaDirListPopupWindow(Context context, int mediaType) {
		super(context);
		this.context = context;
		this.mediaType = mediaType;
		initView(context);
	}

	public void initData(ArrayList<MediaFolder> imageFolderList, MediaFolder currentImageFolder) {
		this.mDirPaths = imageFolderList;
		this.currentImageFolder = currentImageFolder;
		// Only the first call builds the adapter; later calls move the checkmark and refresh, and
		// the adapter keeps the folder list passed on that first call.
		if (folderAdapter == null) {
			folderAdapter = new FolderListAdapter(context, mediaType, mDirPaths, currentImageFolder);
			listView.setAdapter(folderAdapter);
		} else {
			folderAdapter.setCurrentFolder(currentImageFolder);
			folderAdapter.notifyDataSetChanged();
		}
	}

	private void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.act_select_media_dir, null);
		listView = (ListView) v.findViewById(R.id.lv_dir);
		this.setContentView(v);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup takes focus while shown; the transparent ColorDrawable gives it a
		// background drawable.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads mDirPaths by position, so this list must be in the same order as the rows
				// the adapter shows.
				currentImageFolder = mDirPaths.get(position);
				folderAdapter.setCurrentFolder(currentImageFolder);
				folderAdapter.notifyDataSetChanged();
				dismiss();
				if (null != mImageDirSelected) {
					mImageDirSelected.selected(mDirPaths.get(position), position);
				}
			}
		});
	}

	public void setOnImageDirSelected(OnMediaDirSelected l) {
		this.mImageDirSelected = l;
	}

	public interface OnMediaDirSelected {
		public void selected(MediaFolder imgDir, int index);
	}
}
