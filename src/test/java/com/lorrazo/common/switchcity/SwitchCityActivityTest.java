/*
 * Follows the city switch from the title bar to the city list and back. With
 * APP_SETTINGS.AUTO_SWITCH_CITY set, BaseActivityHelper shows the more_city marker and makes
 * switch_city_layout start SwitchCityActivity for a result with request code 0. That screen loads
 * the open cities from the server and groups them into sections by pinyin initial. A pick returns
 * CITY_CODE and also stores the city as the app's current one. The index bar of IndexableListView
 * is driven with raw touch events.
 */
package com.lorrazo.common.switchcity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.common.R;
import com.lorrazo.common.helpers.BaseActivityHelper;
import com.lorrazo.common.ui.indexlv.IndexableListView;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SwitchCityActivityTest {
    /**
     * Answers the server requests the city list makes while it loads.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Uses the same down time and event time t for one event, sends it through the view's full
     * touch dispatch, recycles it, and returns whether it was consumed.
     */
    private static boolean touch(View v, int action, float x, float y, long t) {
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean r = v.dispatchTouchEvent(ev);
        ev.recycle();
        return r;
    }

    @Test
    public void titleBarOpensTheCityListWhoseIndexAndChoiceWork() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(R.layout.comm_nav_header);
        // Set before enableSwitchCity, whose result the visibility check below depends on.
        UserApp.curApp().setGParamValue("APP_SETTINGS.AUTO_SWITCH_CITY", "1");
        BaseActivityHelper helper = new BaseActivityHelper();
        helper.init(host);
        helper.enableSwitchCity(host);
        assertEquals(View.VISIBLE, host.findViewById(R.id.more_city).getVisibility());
        host.findViewById(R.id.switch_city_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SwitchCityActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);

        SwitchCityActivity act = Robolectric.buildActivity(SwitchCityActivity.class, started.intent).setup().get();
        IndexableListView lv = (IndexableListView) act.findViewById(R.id.list_view);
        // The city list loads asynchronously, so this polls up to 200 times at 20 ms (about 4
        // seconds), idling the main looper each time so posted results reach the adapter.
        for (int i = 0; i < 200 && lv.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the open cities from the server, by pinyin initial
        assertEquals(7, lv.getAdapter().getCount());
        // Seven cities in six sections, so one letter holds two cities: S holds rows 3 and 4.
        assertArrayEquals(new Object[]{"B", "C", "G", "S", "X", "Z"}, ((SectionIndexer) lv.getAdapter()).getSections());
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("北京", ((TextView) first.findViewById(R.id.city_name)).getText().toString());
        // The first row of a section shows its letter header; row 4, the second city under S,
        // hides it.
        assertEquals(View.VISIBLE, first.findViewById(com.zalbefen.hkhd.R.id.groupItemHeader).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(4, null, lv).findViewById(com.zalbefen.hkhd.R.id.groupItemHeader).getVisibility());

        // a fling shows the index bar; touching its "S" jumps to 上海
        assertFalse(lv.getIdxHelper().isIndexShowing());
        // The touches are timed 10 ms apart from this base, and the index-bar taps start 100 ms
        // later.
        long t = SystemClock.uptimeMillis();
        // An upward drag of 200 px over 20 ms counts as a fling, which makes the index bar appear.
        touch(lv, MotionEvent.ACTION_DOWN, 100, 400, t);
        touch(lv, MotionEvent.ACTION_MOVE, 100, 300, t + 10);
        touch(lv, MotionEvent.ACTION_UP, 100, 200, t + 20);
        assertTrue(lv.getIdxHelper().isIndexShowing());
        float density = act.getResources().getDisplayMetrics().density;
        // The test assumes the bar keeps a 4dp margin at top and bottom, splits the rest into one
        // cell for each of the 6 sections, and is hit 14dp in from the right edge; 3.5 cells down
        // is the middle of the fourth cell, section 3, "S".
        float top = 4 * density, cell = (lv.getHeight() - 8 * density) / 6;
        float x = lv.getWidth() - 14 * density;
        // Touches on the shown index bar are consumed by the list.
        assertTrue(touch(lv, MotionEvent.ACTION_DOWN, x, top + cell * 3.5f, t + 100));
        assertTrue(touch(lv, MotionEvent.ACTION_UP, x, top + cell * 3.5f, t + 110));
        shadowOf(Looper.getMainLooper()).idle();
        // Section S starts at row 3, which becomes the selected position.
        assertEquals(3, lv.getSelectedItemPosition());
        assertEquals("上海", ((TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.city_name)).getText().toString());

        // Row 6 is the last city, 珠海, the only one under Z.
        lv.performItemClick(lv.getAdapter().getView(6, null, lv), 6, 6);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The chosen code is returned in the result intent, and the city's name and code become
        // the app's current city as well.
        assertEquals("440400", shadowOf(act).getResultIntent().getStringExtra("CITY_CODE"));
        assertEquals("珠海", UserApp.curApp().getCurCityName());
        assertEquals("440400", UserApp.curApp().getCurCityCode());

        // the title bar's back closes its screen
        host.findViewById(R.id.left_layout).performClick();
        assertTrue(host.isFinishing());
    }
}
