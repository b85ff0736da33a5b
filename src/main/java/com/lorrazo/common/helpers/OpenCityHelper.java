/*
 * Configures a CvtDataLoader for a fixed city-list data id; call doInit before loading.
 */
package com.lorrazo.common.helpers;

import android.content.Context;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CvtDataLoader;

public class OpenCityHelper extends CvtDataLoader {
	private int cityCvtId = 610061;
	
	public void doInit(Context ctx) {
		init(ctx, cityCvtId);
		extraParams = 
		    "addparam=P_DEMOMODE:${GPARAM[DEMO_MODE]}" +
		    "&addparam=P_SYSTYPE:" + AppUrlManager.getAndroidResourceString(ctx, "city_sys_type"); 
		// Seven days: 7*24*60*60*1000 = 604,800,000 ms.
		cacheExpireTm = 7*24*60*60*1000L;
	} 
}
