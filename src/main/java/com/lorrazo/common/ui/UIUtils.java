/*
 * Converts dp to pixels, rounding by adding 0.5 before the int cast: 3 dp at density 1.5 is 4.5 +
 * 0.5, which gives 5 px.
 */
package com.lorrazo.common.ui;

import android.content.Context;

/**
 * 界面尺寸换算
 */
public class UIUtils {
	/**
	 * dp 换算成像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
