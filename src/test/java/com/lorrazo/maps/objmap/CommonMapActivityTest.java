package com.lorrazo.maps.objmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.ListView;

import com.baidu.mapapi.map.Overlay;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.maps.R;
import com.lorrazo.maps.nmap.NmapMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonMapActivityTest {

	/**
	 * Returns the first ObjPoiOverlay whose item 0 has the given type code, or null when none
	 * matches; an overlay is classed by its first item alone.
	 */
	static ObjPoiOverlay overlayOfType(NmapMapView map, String typeCode) {
		for (Overlay o : map.getOverlays())
			if (o instanceof ObjPoiOverlay && typeCode.equals(((ObjPoiOverlay) o).getNmapItem(0).getTypeCode()))
				return (ObjPoiOverlay) o;
		return null;
	}

	/**
	 * Builds a PICKUP place with coordinates as strings; in the values used below, x is longitude
	 * and y is latitude.
	 */
	static PoiInfo poi(String id, String name, String x, String y) {
		PoiInfo p = new PoiInfo();
		p.setPoiId(id);
		p.setName(name);
		p.setX(x);
		p.setY(y);
		p.setTypeCode("PICKUP");
		return p;
	}

	@Test
	public void showsThePostedPlacesLinkedWithTheAirportLayerThatTheLayerButtonTurnsOff() {
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		list.add(poi("1", "天安门", "116.403744", "39.910103"));
		list.add(poi("2", "首都机场", "116.608909", "40.080947"));
		UserApp.curApp().setGParamValue("POI_INFO_DATA_LIST", list);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// showPoiLinkLine=YES asks for a line joining the places, and focusPoiId names a place as
		// type:id, here the second pickup place.
		AppUrlManager.gotoURL(from, null, "act://" + CommonMapActivity.class.getName()
				+ "/?title=提货路线&showPoiLinkLine=YES&focusPoiId=PICKUP:2");
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CommonMapActivity.class.getName(), intent.getComponent().getClassName());

		CommonMapActivity act = Robolectric.buildActivity(CommonMapActivity.class, intent).setup().visible().get();
		final NmapMapView map = act.mapHelper.mMapView;
		// Both layers must be present before counting; the airport layer is not among the posted
		// places, so it comes from elsewhere.
		assertTrue(MapTestSupport.waitFor(() -> overlayOfType(map, "PICKUP") != null && overlayOfType(map, "AIRPORT") != null));
		// Both posted places go into the single PICKUP overlay.
		assertEquals(2, overlayOfType(map, "PICKUP").getNmapSize());
		// The link line must show up as a PolyLineOverlay somewhere among the overlays.
		boolean line = false;
		for (Overlay o : map.getOverlays())
			line |= o instanceof PolyLineOverlay;
		assertTrue(line);
		// the airport layer of the current city (Beijing) comes from the map search
		assertEquals("北京首都国际机场", overlayOfType(map, "AIRPORT").getNmapItem(0).getName());

		// The layer button opens a list dialog; item 0 is clicked and then the positive button
		// applies the choice, which the asserts below show is the airport layer.
		act.findViewById(R.id.layer).performClick();
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dlg);
		ListView items = dlg.getListView();
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The result of waitFor is not checked here; the assertNull after it reports a failure
		// instead.
		MapTestSupport.waitFor(() -> overlayOfType(map, "AIRPORT") == null);
		assertNull(overlayOfType(map, "AIRPORT"));
		// AIRPORT defaults to true when unset in MAP_LAYERS, so reading false proves the choice
		// was written.
		assertFalse(act.getSharedPreferences("MAP_LAYERS", Context.MODE_PRIVATE).getBoolean("AIRPORT", true));
		// Turning the airport layer off leaves the posted places' overlay on the map.
		assertNotNull(overlayOfType(map, "PICKUP"));
	}

	@Test
	public void opensWithoutExtrasAndTakesTheNewIntentItIsHanded() {
		// setup runs with no extras at all; then pause, newIntent and resume hand the running
		// activity a title, which must reach its title view.
		ActivityController<CommonMapActivity> screen = Robolectric.buildActivity(CommonMapActivity.class).setup();
		screen.pause().newIntent(new Intent(screen.get(), CommonMapActivity.class).putExtra("title", "提货路线")).resume();
		assertEquals("提货路线", screen.get().mapHelper.title_view.getText().toString());
	}
}
