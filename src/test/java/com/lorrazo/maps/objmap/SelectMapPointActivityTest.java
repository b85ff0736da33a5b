/*
 * Opens the map point picker through an app URL and uses its fast-jump drawer to move to an area.
 * It then long-presses to mark a point and taps that point's popup to choose it. The result intent
 * must carry the param passed in the URL unchanged, plus x/y in server coordinates. The test
 * converts x/y back with the map library's converter and compares them with the map point it read
 * at the pressed pixel before the press.
 */
package com.lorrazo.maps.objmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapGeoPoint;
import com.lorrazo.maps.nmap.NmapMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectMapPointActivityTest {

	@Test
	public void longPressThenPopupReturnsThePointInServerCoordinates() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		AppUrlManager.gotoURL(from, null, "act://selectMapPoint/?title=选择提货地点&param=row7");
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(SelectMapPointActivity.class.getName(), intent.getComponent().getClassName());

		SelectMapPointActivity act = Robolectric.buildActivity(SelectMapPointActivity.class, intent).setup().visible().get();
		assertEquals("选择提货地点", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
		final NmapMapView map = act.mapHelper.mMapView;

		// the fast-jump menu opens after resume with the current city's areas; picking one moves there
		final GridView grid = (GridView) act.findViewById(R.id.gridview);
		// The area grid fills asynchronously after resume, and it needs more than one entry
		// because the test picks position 1.
		assertTrue(MapTestSupport.waitFor(() -> grid.getAdapter().getCount() > 1));
		// Gives the drawer time to finish opening before isOpened is checked.
		MapTestSupport.idleFor(300);
		assertTrue(((SlidingDrawer) act.findViewById(R.id.slidingdrawer)).isOpened());
		// getView builds a fresh row view for position 1. Clicking it moves the map and closes the
		// drawer, so the jump is wired to the row view itself.
		View airport = grid.getAdapter().getView(1, null, grid);
		assertEquals("北京首都国际机场", ((TextView) airport.findViewById(R.id.area_name)).getText().toString());
		airport.performClick();
		// 116615416 is the airport's longitude in map coordinates, in E6 units. The point-map test
		// expects the same value after converting.
		assertEquals(116615416, map.getNmapCenter().getNmapLonE6(), 2);
		assertEquals(MapFastJumpHelper.PLACE_ZOOM, map.getNmapZoomLevel());
		assertTrue(!((SlidingDrawer) act.findViewById(R.id.slidingdrawer)).isOpened());

		// a long press marks the point under the finger; a tap on its popup returns it
		int x = map.getWidth() / 2 + 40, y = map.getHeight() / 2 - 30;
		// The expected point is read from the same pixel with the map's current projection before
		// the long press happens.
		NmapGeoPoint pressed = map.nmapPixelsToGeoPoint(x, y);
		MapTestSupport.longPress(map, x, y);
		View popup = MapTestSupport.popupOf(map);
		assertNotNull(popup);
		assertEquals("点击即可选择此点", ((TextView) popup.findViewById(R.id.tv_poi_title)).getText().toString());
		popup.findViewById(R.id.layout_poi_popup).performClick();
		// Choosing the point ends the screen, possibly after a delay, so the test polls
		// isFinishing before reading the result.
		assertTrue(MapTestSupport.waitFor(act::isFinishing));

		ShadowActivity shadow = shadowOf(act);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("row7", result.getStringExtra("param"));
		// x/y are server (GCJ-02) degrees: converting them back gives the pressed map point
		GeoPoint back = CoordinateConvert.fromGcjToBaidu(new GeoPoint(
				(int) Math.round(result.getDoubleExtra("y", 0) * 1e6), (int) Math.round(result.getDoubleExtra("x", 0) * 1e6)));
		assertEquals(pressed.getNmapLonE6(), back.getLongitudeE6(), 2);
		assertEquals(pressed.getNmapLatE6(), back.getLatitudeE6(), 2);
	}
}
