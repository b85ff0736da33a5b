package com.lorrazo.maps.nmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.R;

/**
 * Base of the map screens: the map SDK must be set up before the layout makes its map view,
 * and the map view is released with the screen. Layouts without a map view are fine.
 */
public class NmapMapActivity extends Activity {
	protected boolean vectMapMode = false;

	/** Must be called before super.onCreate. */
	public void setVectMapMode(boolean vectMapMode) {
		this.vectMapMode = vectMapMode;
	}

	public boolean isVectMapMode() {
		return vectMapMode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup must come first, because the subclass inflates its MapView after super.onCreate.
		if (NmapAppManager.getNmapAppObj() == null)
			new NmapAppManager().nmapInit(UserApp.curApp(), NmapAppManager.defMapApiKey, "");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy, while the view can still be found in the layout.
		View v = findViewById(R.id.mapView);
		if (v instanceof MapView)
			((MapView) v).destroy();
		super.onDestroy();
	}
}
