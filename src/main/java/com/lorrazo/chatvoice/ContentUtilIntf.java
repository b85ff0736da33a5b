/*
 * Provides helpers for voice messages and list layout: a duration label, a popup for
 * voice-recording notices, and a routine that sizes a ListView to fit all its rows.
 * getQcentContentUtilIntf returns a new instance on each call, and the methods keep no state
 * between calls.
 */
package com.lorrazo.chatvoice;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ContentUtilIntf {

	public String voiceTimeFormatString(int time) {
		// Appends a double-quote mark as the seconds sign, so 12 becomes 12".
		return time + "\"";
	}

	public static Class<?> ContentUtilIntf;

	public static ContentUtilIntf getQcentContentUtilIntf() {
		return new ContentUtilIntf();
	}

	public PopupWindow createVoiceNoticePop(Context pThis, int bg_id, int bg_ly, int noticeId, boolean isTalking) {
		View pv = LayoutInflater.from(pThis).inflate(R.layout.voice_talk_notice, null);
		pv.findViewById(R.id.bg_bg_ly).setBackgroundResource(bg_id);
		// While talking, the progress bar replaces the bg_ly image; otherwise bg_ly shows the
		// given background and the progress bar is hidden.
		if (isTalking) {
			pv.findViewById(R.id.bg_ly).setVisibility(View.GONE);
			pv.findViewById(R.id.talking_pb).setVisibility(View.VISIBLE);
		} else {
			pv.findViewById(R.id.bg_ly).setBackgroundResource(bg_ly);
			pv.findViewById(R.id.bg_ly).setVisibility(View.VISIBLE);
			pv.findViewById(R.id.talking_pb).setVisibility(View.GONE);
		}



		((TextView) pv.findViewById(R.id.notice_tv)).setText(pThis.getResources().getString(noticeId));

		PopupWindow pw = new PopupWindow(pv, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setOutsideTouchable(true);
		// Setting a background drawable is what lets outside touches dismiss the popup on older
		// Android versions, where setOutsideTouchable alone has no effect.
		pw.setBackgroundDrawable(new BitmapDrawable());
		return pw;
	}


	public int setChildrenListViewHeight(Context mContext, ListView aListView, int itemMarginNum, boolean isChildrenListView, boolean autoWidth) {
		// Returns 0 without changing any layout when there is no list or no adapter.
		if (aListView == null)
			return 0;

		ListAdapter listAdapter = aListView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return 0;
		}

		int totalHeight = 0;
		int itemWidth = 0;

		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, aListView);
			if (listItem != null) {
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size;
				// itemWidth ends up as the width of the last non-null row.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
				itemWidth = listItem.getMeasuredWidth();
			}
		}

		ViewGroup.LayoutParams params = aListView.getLayoutParams();
		// Adds divider plus itemMarginNum between each pair of rows, e.g. rows 40+40+40, divider
		// 2, margin 3 gives 120 + 5*2 = 130; with no items nothing is added.
		params.height = totalHeight
				+ (aListView.getDividerHeight() + itemMarginNum)
				* Math.max(listAdapter.getCount() - 1, 0);

		if (autoWidth) {
			params.width = itemWidth;
		}

		// A top-level list with zero or one row gets itemMarginNum added once; one 40px row with
		// margin 3 gives 43.
		if (!isChildrenListView && listAdapter.getCount() < 2) {
			params.height += itemMarginNum;
		}
		int listViewHeight = params.height;
		aListView.setLayoutParams(params);

		return listViewHeight;
	}

}
