/*
 * Fixed 7-column GridView with 1 px spacing. It always measures tall enough for every row, so it
 * never scrolls itself.
 */
package com.lorrazo.common.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;

/**
 * 日历的日期表格：7 列（周日到周六），高度随内容展开，全部 6 周都显示，不在表格内滚动。
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
		setVerticalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不限高度地量出全部行，表格放在 RelativeLayout 里按内容高度排下去
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
