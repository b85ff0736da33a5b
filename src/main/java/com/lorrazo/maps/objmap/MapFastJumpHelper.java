package com.lorrazo.maps.objmap;

import android.view.View;
import android.widget.GridView;
import android.widget.SlidingDrawer;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapMapActivity;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapPoiItem;
import com.lorrazo.maps.nmap.NmapPoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fast-jump menu of a map screen: the areas of the current city in the sliding drawer's
 * grid (the whole city first, then the places the map search knows in it). Picking one closes
 * the drawer and reports its centre and zoom to the OnFastJumpEvent.
 */
public class MapFastJumpHelper {
	public interface OnFastJumpEvent {
		void onFastJump(int longitudeX, int latitudeY, int zoom);
	}

	/** zoom of a jump to a single place */
	public static final int PLACE_ZOOM = 15;

	protected NmapMapActivity mapAct;
	protected NmapMapView mapView;
	protected OnFastJumpEvent jumpEvt;
	protected SlidingDrawer drawer;
	protected GridView gridView;
	protected final List<Map<String, Object>> areaItems = new ArrayList<Map<String, Object>>();
	protected MapSelectedMenuAdapter adapter;
	private int resetCount;

	public MapFastJumpHelper(NmapMapActivity act, NmapMapView mapView, OnFastJumpEvent evt) {
		this.mapAct = act;
		this.mapView = mapView;
		this.jumpEvt = evt;
		drawer = (SlidingDrawer) act.findViewById(R.id.slidingdrawer);
		gridView = (GridView) act.findViewById(R.id.gridview);
		// Without both views there is no adapter. The list still fills, but nothing shows.
		if (drawer != null && gridView != null) {
			adapter = new MapSelectedMenuAdapter(act, areaItems, drawer, this);
			gridView.setAdapter(adapter);
		}
	}

	private static Map<String, Object> areaItem(String name, int lonE6, int latE6, int zoom) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("itemName", name);
		item.put("lonE6", lonE6);
		item.put("latE6", latE6);
		item.put("zoom", zoom);
		return item;
	}

	private void changed() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/** Loads the areas of the current city again. */
	public void reset() {
		// Each reset bumps the counter, so results of an earlier search see a different count and
		// cannot mix into the new list.
		final int thisReset = ++resetCount;
		areaItems.clear();
		final String cityName = UserApp.curApp().getCurCityName();
		ObjMap_ViewInfo city = new ObjMap_ViewInfo();
		// the city's geo info is in the server's (GCJ-02) coordinates
		if (city.fromString(UserApp.curApp().getCurCityGeoInfo())) {
			// centerY goes in as latitude and centerX as longitude.
			GeoPoint gp = CoordinateConvert.fromGcjToBaidu(new GeoPoint(city.centerY, city.centerX));
			areaItems.add(areaItem(cityName != null ? cityName : "", gp.getLongitudeE6(), gp.getLatitudeE6(), city.zoomLevel));
		}
		// Notified now, so the grid shows the city before the search answers.
		changed();
		// With no name there is no search; the list holds the city entry or nothing.
		if (cityName == null || cityName.length() == 0)
			return;
		new NmapPoiSearch(mapAct, new NmapPoiSearch.OnGetPoiEvent() {
			@Override
			public void onPoiResult(List<NmapPoiItem> poiList) {
				// a later reset has replaced this list
				if (thisReset != resetCount)
					return;
				for (NmapPoiItem poi : poiList)
					areaItems.add(areaItem(poi.getName(), poi.getLocation().getNmapLonE6(),
							poi.getLocation().getNmapLatE6(), PLACE_ZOOM));
				changed();
			}

			@Override
			public void onError(String msg) {
				UserApp.LogD("fast jump areas: " + msg);
			}
		}).getPoi(cityName, cityName, "1");
	}

	public void openFastViewMenu() {
		// An empty list leaves the drawer shut.
		if (drawer == null || areaItems.isEmpty())
			return;
		drawer.setVisibility(View.VISIBLE);
		if (!drawer.isOpened())
			drawer.open();
	}

	public void gotoAreaItem(int position) {
		// Out-of-range positions are ignored, for example a tap after reset has emptied the list.
		if (position < 0 || position >= areaItems.size())
			return;
		Map<String, Object> item = areaItems.get(position);
		if (jumpEvt != null)
			jumpEvt.onFastJump((Integer) item.get("lonE6"), (Integer) item.get("latE6"), (Integer) item.get("zoom"));
	}
}
