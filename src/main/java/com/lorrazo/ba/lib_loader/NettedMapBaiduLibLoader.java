/*
 * At app init, initializes the map SDK with the default API key and registers two map activity
 * routes.
 */
package com.lorrazo.ba.lib_loader;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.nmap.NmapAppManager;

public class NettedMapBaiduLibLoader extends AppLibLoader {
    public NmapAppManager nmapApp = new NmapAppManager();
    boolean nmapInited = false;

    @Override
    public void onAppInit() {
        // The flag stops a repeated onAppInit on this instance from initializing the map again,
        // but the routes are still registered again.
        if (!nmapInited) {
            nmapInited = true;
            nmapApp.nmapInit(theApp, NmapAppManager.defMapApiKey, "");
        }
        AppUrlManager.registerActParser("showPoiMap", "com.lorrazo.maps.objmap.PoiMapActivity");
        AppUrlManager.registerActParser("selectMapPoint", "com.lorrazo.maps.objmap.SelectMapPointActivity");
    }
}
