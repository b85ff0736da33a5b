package com.lorrazo.maps.nmap;

import com.baidu.mapapi.BMapManager;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.helpers.CtLocHelper;
import com.lorrazo.maps.objmap.LocationHelper;

/**
 * Sets up the Baidu map SDK once for the app and holds its BMapManager, which searches and map
 * views are given; the map's location helper becomes the app's CtLocHelper.
 */
public class NmapAppManager {
	/** The app's key for the map SDK. */
	public static String defMapApiKey = "hkhd";

	private static BMapManager mapManager;

	public static Object getNmapAppObj() {
		return mapManager;
	}

	public void nmapInit(UserApp app, String apiKey, String options) {
		synchronized (NmapAppManager.class) {
			// The class lock lets only the first caller create the manager; later calls reuse the
			// stored one.
			if (mapManager == null) {
				BMapManager manager = new BMapManager(app);
				if (!manager.init(apiKey)) {
					UserApp.LogD("map sdk init failed");
					return;
				}
				// Stored only after init succeeds, so a failed init leaves it null and the next
				// nmapInit tries again.
				mapManager = manager;
			}
		}
		// Set on every call, even after a failed init.
		CtLocHelper.ctLocClass = LocationHelper.class;
	}
}
