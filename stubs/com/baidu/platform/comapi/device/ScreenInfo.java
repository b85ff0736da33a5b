// Stand-in for the Baidu map SDK 2.x (not served): the screen density the map engine scales by,
// read from the display of the first map view made.
package com.baidu.platform.comapi.device;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {
	public static float density = 1.0f;
	private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		densityDpi = dm.densityDpi;
	}

	public static int getDensityDpi() {
		return densityDpi;
	}
}
