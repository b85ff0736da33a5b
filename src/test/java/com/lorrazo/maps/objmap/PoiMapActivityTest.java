/*
 * Drives the point-of-interest map screen under Robolectric in two ways. The first opens an app
 * URL the way a chat location message does; the second starts the screen directly with a list of
 * place rows. Each test polls until the map has a point overlay, then checks where the items sit,
 * their subtitles, and the map's centre and zoom. poiOverlayOf is the lookup both tests poll on,
 * and row builds list entries under the Chinese column keys the screen reads.
 */
package com.lorrazo.maps.objmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.Overlay;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;
import com.lorrazo.maps.nmap.NmapPoiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PoiMapActivityTest {

	/**
	 * Walks the map's overlays and returns the first ObjPoiOverlay, or null while none has been
	 * added, so waitFor can keep polling until the overlay is loaded.
	 */
	static ObjPoiOverlay poiOverlayOf(NmapMapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof ObjPoiOverlay)
				return (ObjPoiOverlay) o;
		return null;
	}

	@Test
	public void showPoiMapUrlShowsThePlaceAndItsPopupOnTap() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// as a chat location message opens it; the point is in the server's (GCJ-02) coordinates
		AppUrlManager.gotoURL(from, null, "act://showPoiMap/?title=首都机场&POI_X=116.608909&POI_Y=40.080947");
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PoiMapActivity.class.getName(), intent.getComponent().getClassName());

		final PoiMapActivity act = Robolectric.buildActivity(PoiMapActivity.class, intent).setup().visible().get();
		assertEquals("首都机场", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
		final NmapMapView map = act.mapHelper.mMapView;
		// The overlay arrives asynchronously, so the test must wait for it before getNmapItem(0)
		// can be read.
		assertTrue(MapTestSupport.waitFor(() -> poiOverlayOf(map) != null));

		// shown in map (BD-09) coordinates, and the map is centred on it
		NmapPoiItem item = poiOverlayOf(map).getNmapItem(0);
		assertEquals(116.615416, item.getLocation().getLon(), 2e-6);
		assertEquals(40.086928, item.getLocation().getLat(), 2e-6);
		// Compares integer E6 values within 2 units, so rounding while centring the map does not
		// fail the check.
		assertEquals(item.getLocation().getNmapLonE6(), map.getNmapCenter().getNmapLonE6(), 2);
		assertNull(MapTestSupport.popupOf(map));

		// a tap on the marker opens its popup; a tap elsewhere closes it
		Point p = MapTestSupport.pixelOf(map, item.getLocation());
		// The tap is 10 pixels above the point's own pixel, and the test relies on that spot still
		// hitting the marker.
		MapTestSupport.tap(map, p.x, p.y - 10);
		View popup = MapTestSupport.popupOf(map);
		assertNotNull(popup);
		assertEquals("首都机场", ((TextView) popup.findViewById(R.id.tv_poi_title)).getText().toString());
		// a plain point offers no route and no call
		assertEquals(View.GONE, popup.findViewById(R.id.imgbtn_right).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.imgbtn_left).getVisibility());

		// Pixel (5,5) is the top-left corner, far from the centred marker, so it counts as a tap
		// elsewhere.
		MapTestSupport.tap(map, 5, 5);
		assertNull(MapTestSupport.popupOf(map));
	}

	@Test
	public void placeListFitsTheViewAndShowsDistances() {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(row("a", "仓库A", "116.30", "39.90", "1234.5"));
		rows.add(row("b", "仓库B", "116.40", "40.00", "350"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiMapActivity.class);
		intent.putExtra("title", "附近仓库");
		intent.putExtra("POI_INFO_LIST", rows);
		// map coordinates as they are
		intent.putExtra("coordType", "0");
		PoiMapActivity act = Robolectric.buildActivity(PoiMapActivity.class, intent).setup().visible().get();
		final NmapMapView map = act.mapHelper.mMapView;
		assertTrue(MapTestSupport.waitFor(() -> poiOverlayOf(map) != null));

		ObjPoiOverlay ov = poiOverlayOf(map);
		// Distances are metres given as strings. 1234.5 is shown as kilometres with two decimals,
		// "约1.23公里", and 350 stays in metres with one decimal, "约350.0米".
		assertEquals("约1.23公里", ov.getNmapItem(0).getSubTitle());
		assertEquals("约350.0米", ov.getNmapItem(1).getSubTitle());
		// lettered markers, a box 0.1 by 0.1 degrees seen at level 12 around its centre
		assertNotNull(ov.getNmapItem(0).getMark());
		assertEquals(12, map.getNmapZoomLevel());
		// The rows span longitude 116.30 to 116.40 and latitude 39.90 to 40.00, so the centre
		// (116.35, 39.95) is 116350000 and 39950000 in E6 units.
		assertEquals(116350000, map.getNmapCenter().getNmapLonE6(), 2);
		assertEquals(39950000, map.getNmapCenter().getNmapLatE6(), 2);
	}

	/**
	 * Builds one list entry under the keys ID, 名称 (name), 经度 (longitude), 纬度 (latitude) and 距离
	 * (distance), with every value a string.
	 */
	static HashMap<String, String> row(String id, String name, String x, String y, String distance) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("ID", id);
		m.put("名称", name);
		m.put("经度", x);
		m.put("纬度", y);
		m.put("距离", distance);
		return m;
	}
}
