/*
 * Lets the user pick up to a set number of images or videos from the external media store and
 * returns their file paths to the caller. onCreate reads the limit and media type. initView builds
 * the grid adapter and folder popup around a shared selectedMedia list and a folder list whose
 * first entry collects every item, and then scans the media store to fill those folders. Picking a
 * folder in the popup swaps the grid's folder, check buttons edit selectedMedia while the listener
 * updates the done button, and ok returns the list under INTENT_SELECTED_PICTURE.
 */
package com.lorrazo.app_common.selectlist;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrazo.app_common.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectMediaActivity extends Activity {
	/**
	 * Used when the starting intent has no "photosSize" extra.
	 */
	public static final int MAX_PHOTOS_SIZE = 9;
	public static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
	public static final String INTENT_MEDIA_TYPE = "intent_media_type";
	public static final String INTENT_MAX_NUM = "intent_max_num";
	private GridView gridview;
	private Button btn_ok;
	private Button btn_select;
	private TextView middle_title;
	private ContentResolver mContentResolver;
	private ArrayList<MediaFolder> mDirPaths = new ArrayList<MediaFolder>();
	/**
	 * During a scan, maps a directory's absolute path to that folder's index in mDirPaths; it is
	 * set to null once the scan ends.
	 */
	private HashMap<String, Integer> tmpDir = new HashMap<String, Integer>();
	private ArrayList<String> selectedMedia = new ArrayList<String>();
	private int photosSize;
	private MediaFolder allMediaFolder;
	private MediaFolder currentFolder;
	private MediaAdapter adapter;
	MediaDirListPopupWindow popWin;
	private int mediaType;
	int mScreenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// hide title
		setContentView(R.layout.act_select_media);
		photosSize = getIntent().getIntExtra("photosSize",
				MAX_PHOTOS_SIZE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Kept for the popup, which is sized to 60% of it; a 1920-pixel screen gives a 1152-pixel
		// popup.
		mScreenHeight = outMetrics.heightPixels;

		// Any value other than 2, including the default of 1, leads to the image scan in initView.
		mediaType = getIntent().getIntExtra(INTENT_MEDIA_TYPE, 1);
		mContentResolver = getContentResolver();
		initView();
	}

	public void select(View view) {
		if (popWin.isShowing()) {
			popWin.dismiss();
		} else {
			// The dimming to 30% opacity is undone by the dismiss listener set in initView, which
			// runs both for this toggle and for dismissals from inside the popup.
			popWin.showAsDropDown(view, 0, 0);
			// 设置背景颜色变暗
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 0.3f;
			getWindow().setAttributes(lp);
		}
	}

	public void ok(View view) {
		Intent intent = new Intent();
		intent.putExtra(INTENT_SELECTED_PICTURE, selectedMedia);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initView() {
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_select = (Button) findViewById(R.id.btn_select);
		middle_title = (TextView) findViewById(R.id.middle_title);
		gridview = (GridView) findViewById(R.id.gridview);

		btn_ok.setText("完成(0/" + photosSize + ")");

		// The all-items folder is added first, so it is row 0 of the popup and the grid's starting
		// folder; folders from the scan follow it.
		allMediaFolder = new MediaFolder();
		allMediaFolder.setDir("/所有图片");
		currentFolder = allMediaFolder;
		mDirPaths.add(allMediaFolder);

		// The adapter and popup share selectedMedia, mDirPaths and the folder objects, so the scan
		// below fills what they show without handing them new data.
		adapter = new MediaAdapter(this,mediaType,selectedMedia, currentFolder, photosSize);
		adapter.setOnSeletedMediaChange(new MediaAdapter.onSeletedMediaChange() {

			@Override
			public void onChanged() {
				btn_ok.setEnabled(selectedMedia.size() > 0);
				btn_ok.setText("完成( " + selectedMedia.size() + "/" + photosSize + ")");
			}
		});
		gridview.setAdapter(adapter);

		popWin = new MediaDirListPopupWindow(this, mediaType);
		popWin.setHeight((int) (mScreenHeight * 0.6));
		popWin.setAnimationStyle(R.style.anim_popup_dir);
		popWin.initData(mDirPaths, currentFolder);
		popWin.setOnImageDirSelected(new MediaDirListPopupWindow.OnMediaDirSelected() {
			@Override
			public void selected(MediaFolder imageFolder,int index) {
				currentFolder = imageFolder;
				adapter.setCurrentFolder(currentFolder);
				adapter.notifyDataSetChanged();
				btn_select.setText(currentFolder.getName());
			}
		});
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			// 在dismiss中恢复透明度
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		// 2 = video
		if (mediaType == 2) {
			getVideo();
			// Renamed after the scan; the folder object is the same one already shown as current.
			allMediaFolder.setDir("/所有视频");
			middle_title.setText("视频");
		} else {
			getPicture();
		}
	}

	private String cameraPath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with a recorded cameraPath ends the activity, returning the current
		// selection plus that path.
		if (resultCode == RESULT_OK) {
			if (cameraPath != null) {
				selectedMedia.add(cameraPath);
				Intent intent = new Intent();
				intent.putExtra(INTENT_SELECTED_PICTURE, selectedMedia);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	private void getPicture() {
		Cursor mCursor = mContentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Images.Media.DATA },
				"", null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		// Rows come newest-modified first, so every folder lists its items in that order.
		if (mCursor.moveToFirst()) {
			int _date = mCursor
					.getColumnIndex(MediaStore.Images.Media.DATA);

			do {
				String path = mCursor.getString(_date);

				File parentFile = new File(path).getParentFile();
				// A continue inside do-while jumps to moveToNext, so a path with no parent is
				// skipped without being added anywhere.
				if (parentFile == null) {
					continue;
				}
				MediaItem item = new MediaItem(1,
						path);
				allMediaFolder.mediaList.add(item);

				String dirPath = parentFile.getAbsolutePath();
				MediaFolder imageFolder = null;
				// 利用一个HashMap防止多次扫描同一个文件夹
				if (!tmpDir.containsKey(dirPath)) {

					// 获取该图片的父路径名
					imageFolder = new MediaFolder();
					imageFolder.setDir(dirPath);
					mDirPaths.add(imageFolder);

					// indexOf finds the folder just appended at the end; for /a/x.jpg then
					// /a/y.jpg, the first creates a folder for /a at index 1 after the all folder,
					// and the second reuses index 1 from tmpDir.
					tmpDir.put(dirPath, mDirPaths.indexOf(imageFolder));
				} else {
					imageFolder = mDirPaths.get(tmpDir.get(dirPath));
				}
				imageFolder.mediaList.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		tmpDir = null;
	}

	/**
	 * Groups rows by parent directory the same way as getPicture, building each MediaItem with
	 * type 2; the id and title columns are read for each row alongside the path.
	 */
	private void getVideo() {
		String[] columns = new String[] { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE };
		Cursor mCursor = mContentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, "", null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");

		if (mCursor.moveToFirst()) {
			int _date = mCursor.getColumnIndex(MediaStore.Video.Media.DATA);
			int _id = mCursor
					.getColumnIndex(MediaStore.Video.Media._ID);
			int _title = mCursor
					.getColumnIndex(MediaStore.Video.Media.TITLE);

			do {
				String path = mCursor.getString(_date);
				String id = mCursor.getString(_id);
				String title = mCursor.getString(_title);

				File parentFile = new File(path).getParentFile();

				if (parentFile == null) {
					continue;
				}

				MediaItem item = new MediaItem(2,
						path);
				allMediaFolder.mediaList.add(item);

				String dirPath = parentFile.getAbsolutePath();
				MediaFolder imageFolder = null;
				// 利用一个HashMap防止多次扫描同一个文件夹
				if (!tmpDir.containsKey(dirPath)) {

					// 获取该视频的父路径名
					imageFolder = new MediaFolder();
					imageFolder.setDir(dirPath);
					mDirPaths.add(imageFolder);

					tmpDir.put(dirPath, mDirPaths.indexOf(imageFolder));
				} else {
					imageFolder = mDirPaths.get(tmpDir.get(dirPath));
				}
				imageFolder.mediaList.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		tmpDir = null;
	}

}
