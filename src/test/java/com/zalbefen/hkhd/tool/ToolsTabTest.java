/*
 * Robolectric tests for the main screen's tools tab and the airport code screen.
 * eachToolReachesItsScreen opens tab 3, then sends each tool's tagged view through opens(), which
 * clicks it and returns the class of the next started activity. The broadcast entry is checked
 * differently: it selects tab 2 instead of starting an activity. airportCodesBrowseSearchAndPick
 * browses and searches the code list through codes(), which reads the 三字代码 column. It then starts
 * the screen in Type=Query mode and checks the result a row tap returns.
 */
package com.zalbefen.hkhd.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.LocalActivities;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_account.HKHDMineActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.airline.AirLineActivity;
import com.zalbefen.hkhd.backend.BackendRule;
import com.zalbefen.hkhd.main.MainActivity;
import com.zalbefen.hkhd.query.FreightQueryActivity;
import com.zalbefen.hkhd.ship.HKHDShippingSpaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** Tab 3 of the main screen: each tool reaches its screen; the airport codes. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {
    /**
     * The airport list and counts asserted below come from this rule's backend.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        // Runs AsyncTask loads inline, and turns off the framework's one-second block on repeated
        // taps, so each tagged view can be clicked in quick succession.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CtActEnvHelper.setClickDelayTime(0);
    }

    @After
    public void clickDelayBack() {
        // Puts back the static one-second click delay for later tests.
        CtActEnvHelper.setClickDelayTime(1000);
    }

    /**
     * Clears earlier starts, clicks the view with the given tag and returns the class of the
     * activity it started. If nothing started, getNextStartedActivity gives null and the call
     * throws, failing the test.
     */
    static String opens(Activity tools, String cmd) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tools.getWindow().getDecorView().findViewWithTag(cmd).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachToolReachesItsScreen() {
        // The tools screen and the shipping-space screen checked below are among the classes
        // passed here.
        LocalActivities.enable(FreightQueryActivity.class, HKHDShippingSpaceActivity.class, HKHDToolActivity.class, HKHDMineActivity.class);
        UserApp.curApp().setIsLoggedIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Selects tab 3; idling the looper lets the tab's screen come up before it is fetched.
        main.findViewById(R.id.lv_tab3).performClick();
        ShadowLooper.idleMainLooper();
        Activity tools = LocalActivities.current(main);
        assertTrue(tools instanceof HKHDToolActivity);

        assertEquals(GlobalWeightActivity.class.getName(), opens(tools, "cmd://calculation/"));
        assertEquals(HKHDCodeActivity.class.getName(), opens(tools, "cmd://code/"));
        assertEquals(TodayNewAddActivity.class.getName(), opens(tools, "cmd://todayNewAdds/"));
        // The airlineCount tool opens AirLineActivity, not the AirlineCountActivity list tested in
        // RouteStatsTest.
        assertEquals(AirLineActivity.class.getName(), opens(tools, "cmd://airlineCount/"));
        // the shipping-space broadcast is tab 2 of the same main screen
        tools.getWindow().getDecorView().findViewWithTag("cmd://posBroadcast/").performClick();
        ShadowLooper.idleMainLooper();
        // The switch is checked on the main screen itself: tab 2 is selected and now hosts the
        // shipping-space screen.
        assertTrue(main.findViewById(R.id.lv_tab2).isSelected());
        assertTrue(LocalActivities.current(main) instanceof HKHDShippingSpaceActivity);
    }

    static List<String> codes(HKHDCodeActivity act) {
        CtPgListFragment f = act.frgWxList;
        List<String> l = new java.util.ArrayList<>();
        for (int i = 0; i < f.theListAdapter.getCount(); i++)
            l.add(String.valueOf(f.theListAdapter.getItemMap(i).get("三字代码")));
        return l;
    }

    @Test
    public void airportCodesBrowseSearchAndPick() {
        HKHDCodeActivity browse = Robolectric.buildActivity(HKHDCodeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("三字代码", ((android.widget.TextView) browse.findViewById(R.id.middle_title)).getText().toString());
        // Unfiltered, the list holds eight airports.
        assertEquals(8, codes(browse).size());
        browse.et_search.setText("法兰克福");
        browse.iv_search.performClick();
        ShadowLooper.idleMainLooper();
        // A search by Chinese city name, 法兰克福, narrows the list to FRA alone.
        assertEquals(List.of("FRA"), codes(browse));
        browse.et_search.setText("XYZ");
        browse.iv_search.performClick();
        ShadowLooper.idleMainLooper();
        // A search with no match leaves the list empty.
        assertEquals(0, browse.frgWxList.theListAdapter.getCount());

        // started for a result (Type=Query) a tap gives the airport back
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HKHDCodeActivity.class).putExtra("Type", "Query");
        HKHDCodeActivity pick = Robolectric.buildActivity(HKHDCodeActivity.class, in).setup().get();
        ShadowLooper.idleMainLooper();
        // In Type=Query mode the title changes to 目的港.
        assertEquals("目的港", ((android.widget.TextView) pick.findViewById(R.id.middle_title)).getText().toString());
        android.widget.ListView lv = pick.frgWxList.xListView;
        // Skips the header views; +4 is the fifth data row, which this backend makes LAX with Id
        // 5.
        int pos = lv.getHeaderViewsCount() + 4;
        // performItemClick reaches the list's item-click listener with this position and the
        // adapter's id for it, as a tap on that row would.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        ShadowActivity sa = shadowOf(pick);
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals("LAX", sa.getResultIntent().getStringExtra("三字代码"));
        assertEquals("5", sa.getResultIntent().getStringExtra("Id"));
        // The picked airport's code and Id come back with RESULT_OK, and the screen finishes.
        assertTrue(pick.isFinishing());
    }
}
