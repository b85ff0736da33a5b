/*
 * Keeps one overlay per layer. loadLayerVisibles reads the on/off flags from private preferences.
 * loadLayers removes every current overlay and starts a place search in the current city for each
 * layer that is on; each search answer builds and adds a new overlay. selectLayers lets the user
 * edit a copy of the flags, and on confirm it saves them and loads the layers again. The three
 * layer arrays are indexed in parallel, so they must keep the same length and order.
 */
package com.lorrazo.maps.objmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapPoiItem;
import com.lorrazo.maps.nmap.NmapPoiSearch;

import java.util.List;

/**
 * The layers of a map screen: each shows the places of the current city that the map search
 * finds for its key. Which layers are on is chosen in a dialog and kept in the preferences.
 */
public class MapLayersHelper {
	protected static final String PREFS = "MAP_LAYERS";
	/**
	 * Codes serve as the preference keys and as the type code stamped on each found place. Names
	 * are shown in the dialog, and keys are passed to the search.
	 */
	protected static final String[] LAYER_CODES = new String[] {"AIRPORT"};
	protected static final String[] LAYER_NAMES = new String[] {"机场"};
	protected static final String[] LAYER_KEYS = new String[] {"机场"};

	protected NmapMapActivity mapAct;
	protected NmapMapView mapView;
	protected boolean[] layerVisibles = new boolean[LAYER_CODES.length];
	protected ObjPoiOverlay[] layerOverlays = new ObjPoiOverlay[LAYER_CODES.length];
	/**
	 * Counts loadLayers calls, so a search answer from an earlier load can tell it is stale and
	 * drop its places.
	 */
	private int loadCount;

	public MapLayersHelper(NmapMapActivity act, NmapMapView mapView) {
		this.mapAct = act;
		this.mapView = mapView;
	}

	/** Reads which layers are on; all are on until the user chooses. */
	public void loadLayerVisibles() {
		SharedPreferences prefs = mapAct.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (int i = 0; i < LAYER_CODES.length; i++)
			layerVisibles[i] = prefs.getBoolean(LAYER_CODES[i], true);
	}

	protected void saveLayerVisibles() {
		SharedPreferences.Editor ed = mapAct.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < LAYER_CODES.length; i++)
			ed.putBoolean(LAYER_CODES[i], layerVisibles[i]);
		ed.commit();
	}

	/** Shows the layers that are on, for the current city, and takes the others off. */
	public void loadLayers() {
		final int thisLoad = ++loadCount;
		String city = UserApp.curApp().getCurCityName();
		for (int i = 0; i < LAYER_CODES.length; i++) {
			if (layerOverlays[i] != null) {
				// Old overlays come off first, even for layers that stay on, so a repeated load
				// never stacks two overlays of one layer.
				layerOverlays[i].nmapRemoveFromMap(mapView);
				layerOverlays[i] = null;
			}
			if (!layerVisibles[i])
				continue;
			final int layer = i;
			new NmapPoiSearch(mapAct, new NmapPoiSearch.OnGetPoiEvent() {
				@Override
				public void onPoiResult(List<NmapPoiItem> poiList) {
					// a later load has replaced this one
					if (thisLoad != loadCount || poiList.isEmpty())
						return;
					for (NmapPoiItem poi : poiList)
						poi.setTypeCode(LAYER_CODES[layer]);
					// An empty result leaves the layer with no overlay.
					layerOverlays[layer] = new ObjPoiOverlay(mapAct, mapView,
							mapAct.getResources().getDrawable(R.drawable.v2_icon_biaoji), poiList);
					layerOverlays[layer].nmapAddToMap(mapView);
				}

				@Override
				public void onError(String msg) {
					UserApp.LogD("map layer " + LAYER_NAMES[layer] + ": " + msg);
				}
			}).getPoi(city, LAYER_KEYS[i], "1");
		}
	}

	public void selectLayers() {
		// The dialog edits a copy, so Cancel leaves the flags untouched; only the positive button
		// swaps the copy in.
		final boolean[] checked = layerVisibles.clone();
		AlertDialog.Builder builder = UserApp.createAlertDlgBuilder(mapAct);
		builder.setTitle("选择图层");
		builder.setMultiChoiceItems(LAYER_NAMES, checked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checked[which] = isChecked;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserApp.hideDialog(dialog);
				layerVisibles = checked;
				saveLayerVisibles();
				loadLayers();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserApp.hideDialog(dialog);
			}
		});
		UserApp.showDialog(builder.create());
	}
}
