/*
 * Robolectric test of the monthly route detail screen, opened the way the route screen opens it. A
 * URL with this month as DATE and PORT=1 goes through UserApp.callAppURL from a bare activity, and
 * the intent it starts builds the detail activity. The test then checks the port label and each
 * row's route with its percentage. It changes the port through the bottom menu, then picks last
 * month through the calendar activity's result. Loaders run inline and the main looper is idled
 * after each change, as in AirLineActivityTest, whose month, pick and footer helpers it reuses.
 */
package com.zalbefen.hkhd.airline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The detail of a monthly route, as a month row of the route screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MonthLineDetailActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Pairs each row's 航线 map value with the tv_process text of its built view, so the test checks
     * the text as shown on the row, not the raw map value.
     */
    static List<String> rows(CtPgListFragment f) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < f.theListAdapter.getCount(); i++) {
            android.view.View v = f.theListAdapter.getView(i, null, f.xListView);
            l.add(f.theListAdapter.getItemMap(i).get("航线") + " " + ((TextView) v.findViewById(R.id.tv_process)).getText());
        }
        return l;
    }

    @Test
    public void listsTheMonthOfAPortAndRefiltersByPortAndMonth() {
        String url = "act://" + MonthLineDetailActivity.class.getName() + "/?DATE=" + AirLineActivityTest.month(0, "yyyyMM") + "&PORT=1";
        // The bare activity only serves as the context that resolves the URL; the intent is then
        // taken from the application's started list.
        Activity routes = Robolectric.buildActivity(Activity.class).setup().get();
        UserApp.callAppURL(routes, url);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MonthLineDetailActivity> c = Robolectric.buildActivity(MonthLineDetailActivity.class, started).setup();
        MonthLineDetailActivity act = c.get();
        ShadowLooper.idleMainLooper();
        assertEquals("深圳", ((TextView) act.findViewById(R.id.tv_port)).getText().toString());
        // The fragment is looked up through the activity's own list-fragment lookup by the id
        // frg_wxlist.
        CtPgListFragment list = (CtPgListFragment) act.findCtListFragmentById(R.id.frg_wxlist);
        // 完成情况 shown as a percent by MonthLineHelper
        assertEquals(List.of("SZX-LAX 105.00%", "HKG-SYD 50.00%"), rows(list));

        act.findViewById(R.id.tv_port).performClick();
        AirLineActivityTest.pick("广州");
        assertEquals("广州", ((TextView) act.findViewById(R.id.tv_port)).getText().toString());
        // Changing the port reloads the list for the same month.
        assertEquals(List.of("CAN-LAX 72.00%"), rows(list));

        // last month has no route from 广州
        act.findViewById(R.id.tv_arriveTime).performClick();
        // The date label starts ChooseCalendarActivity for a result; the test replays that result
        // with a yyyy-MM-dd date string for the 15th of last month.
        ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ChooseCalendarActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("date", AirLineActivityTest.month(-1, "yyyy-MM") + "-15"));
        ShadowLooper.idleMainLooper();
        // The picked month is expected back in yyyyMM form in the activity's own DATE extra, and
        // the reload leaves an empty list with its no-data hint.
        assertEquals(AirLineActivityTest.month(-1, "yyyyMM"), act.getIntent().getStringExtra("DATE"));
        assertEquals(0, list.theListAdapter.getCount());
        assertEquals("暂无相关数据", AirLineActivityTest.footer(list));
    }
}
