package com.lorrazo.img;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The viewer's gallery: a fling moves one image on, not several; a long press on a network image
 * saves it (ImageActivity.Task) to SAVE_DIR.
 */
public class MyGallery extends Gallery {

	/** 保存图片的目录 */
	public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getPath() + "/hjjk";

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 一次只翻一张
		int next = getSelectedItemPosition() + (velocityX < 0 ? 1 : -1);
		// At the first or last image the fling does nothing.
		if (next >= 0 && next < getCount())
			setSelection(next, true);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// 网络图片长按保存
		if (getContext() instanceof ImageActivity && getAdapter() instanceof NetGalleryAdapter) {
			((ImageActivity) getContext()).new Task().execute(String.valueOf(getSelectedItemPosition()), SAVE_DIR);
			return;
		}
		// Other images keep Gallery's own long-press handling.
		super.onLongPress(e);
	}
}
