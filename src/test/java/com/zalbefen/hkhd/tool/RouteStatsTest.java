/*
 * Robolectric tests for the route statistics list, its condition screen, the gauge on each row and
 * the route detail's radar chart, all run against the backend that BackendRule provides. The setup
 * and teardown pair makes AsyncTask loads run inline and turns the click delay off, then puts the
 * delay back. The filter helper drives one round trip. It opens the condition screen for a result,
 * builds that screen from the same intent, picks entries through AirLineActivityTest.pick,
 * optionally fakes a calendar result and presses query. It then hands the condition screen's
 * result back to the list. The tests read list rows through routes() and read drawn chart text
 * through TextCanvas.
 */
package com.zalbefen.hkhd.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.RadarChart;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.ChooseCalendarActivity;
import com.lorrazo.hkhd_common.DashboardView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Route statistics with their filter screen, their gauges and the route's radar chart. */
@RunWith(RobolectricTestRunner.class)
public class RouteStatsTest {
    /**
     * Every test runs against this rule's backend, so the expected routes, counts and figures in
     * the assertions depend on what it answers.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        // With Runnable::run as the executor, each paused AsyncTask's background work runs on the
        // calling thread at once, so an idle main looper is enough to see a load finished.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the framework drops a second tap on a view (or on id-less views) within a second
        CtActEnvHelper.setClickDelayTime(0);
    }

    @After
    public void clickDelayBack() {
        // The click delay is static state kept by CtActEnvHelper, so the one-second value is
        // restored for whatever runs next in the same process.
        CtActEnvHelper.setClickDelayTime(1000);
    }

    /**
     * Reads the 航线 value of each adapter row in list order; a row without that key contributes the
     * string "null", because String.valueOf is given an Object.
     */
    static List<String> routes(CtPgListFragment f) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < f.theListAdapter.getCount(); i++)
            l.add(String.valueOf(f.theListAdapter.getItemMap(i).get("航线")));
        return l;
    }

    /**
     * Today shifted by add days, in yyyy-MM-dd. Locale.ROOT keeps the digits ASCII whatever the
     * default locale is. Calendar.add rolls larger fields, so day(-1) on the first of a month
     * gives the last day of the month before.
     */
    static String day(int add) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, add);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    /** Sets the filters on the condition screen the list opens, and gives its answer back. */
    static void filter(AirlineCountActivity list, String port, String company, String route, String date) {
        list.getWindow().getDecorView().findViewWithTag("cmd://setCondition/").performClick();
        // getNextStartedActivityForResult removes the entry it returns, so a later click's start
        // can be read the same way, as the third test does.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AielineConditionActivity.class.getName(), open.intent.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the condition screen
        // is built here from the very intent the list sent, extras included.
        AielineConditionActivity cond = Robolectric.buildActivity(AielineConditionActivity.class, open.intent).setup().get();
        cond.findViewById(R.id.et_pos).performClick();
        // Runs whatever the click posted before pick chooses an entry.
        ShadowLooper.idleMainLooper();
        AirLineActivityTest.pick(port);
        cond.findViewById(R.id.et_company).performClick();
        ShadowLooper.idleMainLooper();
        AirLineActivityTest.pick(company);
        // A null route or date leaves that field as it was; the empty-result test relies on this.
        if (route != null) {
            cond.findViewById(R.id.et_airline).performClick();
            ShadowLooper.idleMainLooper();
            AirLineActivityTest.pick(route);
        }
        if (date != null) {
            cond.findViewById(R.id.et_time).performClick();
            // The calendar screen is never run; receiveResult delivers RESULT_OK with a "date"
            // extra to the condition screen under the request code of that start.
            ShadowActivity.IntentForResult cal = shadowOf(cond).getNextStartedActivityForResult();
            assertEquals(ChooseCalendarActivity.class.getName(), cal.intent.getComponent().getClassName());
            shadowOf(cond).receiveResult(cal.intent, Activity.RESULT_OK, new Intent().putExtra("date", date));
        }
        cond.getWindow().getDecorView().findViewWithTag("cmd://query/").performClick();
        assertTrue(cond.isFinishing());
        // Hands the finished condition screen's code and intent to the list, as the framework
        // would after finish(); the looper is then idled so the reloaded list is in place.
        shadowOf(list).receiveResult(open.intent, shadowOf(cond).getResultCode(), shadowOf(cond).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void routeStatsFilteredFromTheConditionScreen() {
        AirlineCountActivity act = Robolectric.buildActivity(AirlineCountActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CtPgListFragment list = (CtPgListFragment) act.findCtListFragmentById(R.id.frg_wxlist);
        // Unfiltered, the list holds all five routes and the condition bar is hidden.
        assertEquals(List.of("SZX-LAX", "CAN-LAX", "PVG-FRA", "HKG-FRA", "HKG-SYD"), routes(list));
        assertEquals(View.GONE, act.findViewById(R.id.rlt_condition).getVisibility());

        filter(act, "深圳", "中国南方航空", "SZX-LAX", day(-1));
        // The title is the chosen port followed by "口岸  航线统计", with two spaces.
        assertEquals("深圳口岸  航线统计", ((TextView) act.findViewById(R.id.middle_title)).getText().toString());
        assertEquals(View.VISIBLE, act.findViewById(R.id.rlt_condition).getVisibility());
        assertEquals("SZX-LAX", ((TextView) act.findViewById(R.id.tv_airline)).getText().toString());
        assertEquals(day(-1), ((TextView) act.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(List.of("SZX-LAX"), routes(list));

        // the row's gauges show its 百分比 (1.05): the ring 105, the dial at its end
        ListView lv = list.xListView;
        // The ListView's adapter counts header views first, so asking for the position equal to
        // the header count builds the first data row, detached and with no view to reuse.
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        // The ring's target is the row's 百分比 times 100: 1.05 gives 105.
        assertEquals(105, ((DashbroadCirclePgBar) row.findViewById(R.id.pgBar)).getmTargetProgress());
        // the row opens the route's radar chart
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(AirlineDetailActivity.class.getName(), detail.getComponent().getClassName());
        // pid "1" is the id routeDetailDrawsItsRadarChart opens directly.
        assertEquals("1", detail.getStringExtra("pid"));
    }

    @Test
    public void aFilterThatMatchesNothingEmptiesTheList() {
        AirlineCountActivity act = Robolectric.buildActivity(AirlineCountActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // 上海 together with 中国南方航空 matches no row in this backend, so the list must be empty.
        filter(act, "上海", "中国南方航空", null, null);
        CtPgListFragment list = (CtPgListFragment) act.findCtListFragmentById(R.id.frg_wxlist);
        assertEquals(0, list.theListAdapter.getCount());
        // AirLineActivityTest.footer reads the list's footer text, which says there is no data.
        assertEquals("暂无相关数据", AirLineActivityTest.footer(list));
        // with no route and no date the condition bar stays hidden
        assertEquals(View.GONE, act.findViewById(R.id.rlt_condition).getVisibility());
    }

    /** The filter screen reopens with what was chosen, and a new company clears the route. */
    @Test
    public void conditionScreenKeepsTheChoiceAndANewCompanyClearsTheRoute() {
        AirlineCountActivity act = Robolectric.buildActivity(AirlineCountActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        filter(act, "深圳", "中国南方航空", "SZX-LAX", null);
        // A second setCondition click; the first start was already removed by filter, so the next
        // entry read belongs to this one.
        act.getWindow().getDecorView().findViewWithTag("cmd://setCondition/").performClick();
        ShadowActivity.IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
        AielineConditionActivity cond = Robolectric.buildActivity(AielineConditionActivity.class, open.intent).setup().get();
        // The reopened screen is filled from the intent the list now sends, so the port and route
        // chosen before are shown.
        assertEquals("深圳", ((EditText) cond.findViewById(R.id.et_pos)).getText().toString());
        assertEquals("SZX-LAX", ((EditText) cond.findViewById(R.id.et_airline)).getText().toString());
        cond.findViewById(R.id.et_company).performClick();
        ShadowLooper.idleMainLooper();
        AirLineActivityTest.pick("国泰航空");
        // Choosing another company empties the route field.
        assertEquals("", ((EditText) cond.findViewById(R.id.et_airline)).getText().toString());
    }

    /** Draws the chart on a canvas that keeps what is written. */
    static class TextCanvas extends Canvas {
        /**
         * Each drawText call adds its string here in drawing order; drawLine calls are only
         * counted, and other draw calls reach the real canvas.
         */
        final List<String> texts = new ArrayList<>();
        int lines;

        TextCanvas() {
            // The 800x600 bitmap gives the draw calls that are not overridden a real target, the
            // same size as the chart's layout.
            super(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }
    }

    @Test
    public void routeDetailDrawsItsRadarChart() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AirlineDetailActivity.class).putExtra("pid", "1");
        AirlineDetailActivity act = Robolectric.buildActivity(AirlineDetailActivity.class, in).setup().get();
        ShadowLooper.idleMainLooper();
        // The figures for pid 1 are route SZX-LAX, 42 tickets and ￥12800 profit.
        assertEquals("SZX-LAX", ((TextView) act.findViewById(R.id.tv_airline)).getText().toString());
        assertEquals("42", ((TextView) act.findViewById(R.id.tv_piaoshu)).getText().toString());
        assertEquals("￥12800", ((TextView) act.findViewById(R.id.tv_profit)).getText().toString());
        RadarChart chart = act.findViewById(R.id.chart);
        // layout() gives the chart its size, which it needs to work out where to draw, since it
        // sits in no measured window here.
        chart.layout(0, 0, 800, 600);
        TextCanvas canvas = new TextCanvas();
        chart.draw(canvas);
        // three departments, padded to six spokes; the legend names the data set
        assertEquals(6, canvas.lines);
        // The message argument prints every drawn text when the check fails.
        assertTrue(canvas.texts.toString(), canvas.texts.containsAll(List.of("华南销售部", "华东销售部", "大客户部", "票数")));
    }
}
