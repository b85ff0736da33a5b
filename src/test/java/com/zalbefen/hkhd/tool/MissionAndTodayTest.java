/*
 * Covers the route-task completion list, filtered through MissionConditionActivity, and the screen
 * of today's new orders, with AsyncTask work run inline and the click delay at zero. The filter
 * helper drives the condition screen by hand. It opens the screen from the list's setCondition
 * tag, fills in port and month, taps query, and hands the condition screen's result code and
 * intent back to the list, which then reloads. List contents are compared as route strings through
 * RouteStatsTest.routes.
 */
package com.zalbefen.hkhd.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.airline.AirLineActivityTest;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** The monthly route-task completion with its filter screen, and today's new orders. */
@RunWith(RobolectricTestRunner.class)
public class MissionAndTodayTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CtActEnvHelper.setClickDelayTime(0);
    }

    @After
    public void clickDelayBack() {
        CtActEnvHelper.setClickDelayTime(1000);
    }

    /** Port and month from MissionConditionActivity, given back to the list. */
    static void filter(MissionCompleteActivity list, String port, String month) {
        // Robolectric records started activities without launching them, so the captured intent
        // builds the condition screen and its result is passed back to the list by hand.
        list.getWindow().getDecorView().findViewWithTag("cmd://setCondition/").performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        MissionConditionActivity cond = Robolectric.buildActivity(MissionConditionActivity.class, open.intent).setup().get();
        // A null port or month leaves that field as the condition screen opened it.
        if (port != null) {
            cond.findViewById(R.id.et_pos).performClick();
            ShadowLooper.idleMainLooper();
            AirLineActivityTest.pick(port);
        }
        if (month != null) {
            cond.findViewById(R.id.et_time).performClick();
            ShadowActivity.IntentForResult cal = shadowOf(cond).getNextStartedActivityForResult();
            assertEquals(ChooseCalendarActivity.class.getName(), cal.intent.getComponent().getClassName());
            // The calendar returns a full date: a month M is sent as M-15 and must show in the
            // field as M alone.
            shadowOf(cond).receiveResult(cal.intent, Activity.RESULT_OK, new Intent().putExtra("date", month + "-15"));
            assertEquals(month, ((EditText) cond.findViewById(R.id.et_time)).getText().toString());
        }
        cond.getWindow().getDecorView().findViewWithTag("cmd://query/").performClick();
        // Query must finish the condition screen, and its result code and intent are then what the
        // list receives.
        assertTrue(cond.isFinishing());
        shadowOf(list).receiveResult(open.intent, shadowOf(cond).getResultCode(), shadowOf(cond).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void missionCompletionByPortAndMonth() {
        MissionCompleteActivity act = Robolectric.buildActivity(MissionCompleteActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CtPgListFragment list = (CtPgListFragment) act.findCtListFragmentById(R.id.frg_wxlist);
        assertEquals("-全部-", ((TextView) act.findViewById(R.id.tv_kouan)).getText().toString());
        // The month field starts at the current month in yyyy-MM form and the port at "-全部-", with
        // four routes listed.
        assertEquals(AirLineActivityTest.month(0, "yyyy-MM"), ((TextView) act.findViewById(R.id.tv_yuefen)).getText().toString());
        assertEquals(List.of("SZX-LAX", "CAN-LAX", "PVG-FRA", "HKG-SYD"), RouteStatsTest.routes(list));

        filter(act, "深圳", null);
        assertEquals("深圳", ((TextView) act.findViewById(R.id.tv_kouan)).getText().toString());
        assertEquals(List.of("SZX-LAX", "HKG-SYD"), RouteStatsTest.routes(list));

        // last month 深圳 has HKG-FRA; an empty port from the filter screen keeps 深圳
        filter(act, null, AirLineActivityTest.month(-1, "yyyy-MM"));
        assertEquals("深圳", ((TextView) act.findViewById(R.id.tv_kouan)).getText().toString());
        assertEquals(List.of("HKG-FRA"), RouteStatsTest.routes(list));

        // 上海 had nothing last month
        filter(act, "上海", null);
        // An empty result leaves no rows, and the footer reads "暂无相关数据".
        assertEquals(0, list.theListAdapter.getCount());
        assertEquals("暂无相关数据", AirLineActivityTest.footer(list));
    }

    @Test
    public void todaysNewOrdersWithTheDaysTotals() {
        TodayNewAddActivity act = Robolectric.buildActivity(TodayNewAddActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("今日新增单量", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        CtPgListFragment list = (CtPgListFragment) act.findCtListFragmentById(R.id.frg_wxlist);
        // Two orders today; the header figures below are the day's totals across them, so the
        // order count of 2 matches the two rows.
        assertEquals(2, list.theListAdapter.getCount());
        assertEquals("广州示例贸易公司", list.theListAdapter.getItemMap(0).get("客户"));
        // the header: sales, orders, gross weight and volume of today's orders
        assertEquals("13200", ((TextView) act.findViewById(R.id.tv_profit)).getText().toString());
        assertEquals("2", ((TextView) act.findViewById(R.id.tv_piaoshu)).getText().toString());
        assertEquals("550", ((TextView) act.findViewById(R.id.tv_maozhong)).getText().toString());
        assertEquals("2.8", ((TextView) act.findViewById(R.id.tv_tiji)).getText().toString());
    }
}
