/*
 * Robolectric tests of the route screen and its two list fragments, monthAriLineFrag and
 * airLineCountFrag, against the per-test backend. AsyncTask work is made to run on the calling
 * thread, and open() idles the main looper after setup, so each list has its first page before a
 * test reads it. The static helpers read a list's routes and footer hint, pick a row from the
 * latest bottom menu, and format a month offset from now; MonthLineDetailActivityTest reuses them.
 * The tests cover paging in both tabs, the month picker, the airline, route and port filters with
 * their reset, the warning when no airline is chosen, and a month row's detail.
 */
package com.zalbefen.hkhd.airline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.fragment.pglist.CtPgListFragment;
import com.lorrazo.hkhd_common.DialogBottomMenu;
import com.lorrazo.hkhd_common.widget.AirLineDialog;
import com.lorrazo.hkhd_common.widget.CalendarDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** The route screen the tools tab opens with cmd://airlineCount/: its two tabs and their filters. */
@RunWith(RobolectricTestRunner.class)
public class AirLineActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        // Every AsyncTask runs inline when submitted; without this, the list loads would still be
        // pending when rows are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static AirLineActivity open() {
        AirLineActivity act = Robolectric.buildActivity(AirLineActivity.class).setup().get();
        // Runs the main-thread work posted during setup, such as adapter updates from the loads.
        ShadowLooper.idleMainLooper();
        return act;
    }

    /** The routes a list shows, in order (the item layout's first line). */
    static List<String> routes(CtPgListFragment f) {
        List<String> l = new ArrayList<>();
        // Reads the 航线 value of each item map; a missing key shows as the text "null" through
        // String.valueOf instead of failing.
        for (int i = 0; i < f.theListAdapter.getCount(); i++)
            l.add(String.valueOf(f.theListAdapter.getItemMap(i).get("航线")));
        return l;
    }

    public static String footer(CtPgListFragment f) {
        // The hint text view lives in the list's footer, so it is looked up through the list view.
        return ((TextView) f.xListView.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    /** Picks the row of the bottom menu that is showing. */
    public static void pick(String name) {
        // Only the most recent dialog is searched, so this must be called right after the menu
        // opens; any other dialog on top fails the instanceof check.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof DialogBottomMenu);
        ListView lv = menu.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter and its full text is compared; the first
            // exact match is clicked, with its position as the id.
            TextView row = (TextView) lv.getAdapter().getView(i, null, lv);
            if (row.getText().toString().equals(name)) {
                lv.performItemClick(row, i, i);
                // Lets the follow-up to the choice, such as a reload, run before the caller checks
                // the result.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // No row carries that text: the test fails, naming the row it wanted.
        throw new AssertionError("no row " + name);
    }

    /**
     * Moves to the first day of the current month, shifts by add months and formats with fmt. For
     * example, add -1 with "yyyyMM" gives the previous month as six digits. Locale.ROOT keeps the
     * digits and separators the same on any device locale.
     */
    public static String month(int add, String fmt) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        return new SimpleDateFormat(fmt, Locale.ROOT).format(c.getTime());
    }

    @Test
    public void twoTabsListTheirRowsPageByPage() {
        AirLineActivity act = open();
        TabLayout tabs = act.findViewById(R.id.tabs);
        assertEquals("月度航线", tabs.getTabAt(0).getText());
        assertEquals("航线任务", tabs.getTabAt(1).getText());
        // this month's routes (cvtid 14423), three a page
        assertEquals(List.of("SZX-LAX", "CAN-LAX", "PVG-FRA"), routes(act.monthAriLineFrag));
        // Asks for the second page; idling lets the reply reach the adapter, which then holds the
        // fourth and last row.
        act.monthAriLineFrag.loadNextPage();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("SZX-LAX", "CAN-LAX", "PVG-FRA", "HKG-SYD"), routes(act.monthAriLineFrag));
        // No fifth row exists, so the footer reports that there is nothing more.
        assertEquals("没有更多信息了", footer(act.monthAriLineFrag));
        // route tasks from today on (cvtid 14905)
        assertEquals(List.of("SZX-LAX", "CAN-LAX", "PVG-FRA"), routes(act.airLineCountFrag));
        act.airLineCountFrag.loadNextPage();
        ShadowLooper.idleMainLooper();
        // The task tab is expected to page the same way, from three rows to four.
        assertEquals(4, act.airLineCountFrag.theListAdapter.getCount());
    }

    /** The month picker of the first tab: last month's routes. */
    @Test
    public void monthTabReloadsForThePickedMonth() throws Exception {
        AirLineActivity act = open();
        // tv_arriveTime opens the month calendar dialog.
        act.monthAriLineFrag.getView().findViewById(R.id.tv_arriveTime).performClick();
        CalendarDialog dialog = (CalendarDialog) ShadowDialog.getLatestDialog();
        ((MaterialCalendarView) dialog.findViewById(R.id.calendarView)).goToPrevious();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // Tapping the 15th of last month is expected to set the activity's DATE extra and the
        // month label, then reload the first tab.
        com.lorrazo.hkhd_common.ChooseCalendarActivityTest.tapDay(dialog.getWindow().getDecorView(),
                CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 15));
        assertEquals(month(-1, "yyyyMM"), act.getIntent().getStringExtra("DATE"));
        assertEquals(month(-1, "yyyy-MM"), ((TextView) act.monthAriLineFrag.getView().findViewById(R.id.tv_arriveTime)).getText().toString());
        // For last month, the backend data holds a single route.
        assertEquals(List.of("HKG-FRA"), routes(act.monthAriLineFrag));
    }

    /** Airline and route, then a port that has none of them, then the reset. */
    @Test
    public void taskFiltersReloadAndTheResetRestoresTheList() {
        AirLineActivity act = open();
        CtPgListFragment tasks = act.airLineCountFrag;
        // tv_count_air opens the airline dialog; its company and route rows each open a bottom
        // menu, and pick chooses from it.
        tasks.getView().findViewById(R.id.tv_count_air).performClick();
        AirLineDialog dialog = (AirLineDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_company).performClick();
        ShadowLooper.idleMainLooper();
        pick("中国南方航空");
        dialog.findViewById(R.id.rl_airline).performClick();
        ShadowLooper.idleMainLooper();
        pick("CAN-LAX");
        // Submitting applies both choices: the label joins airline and route with a slash, and the
        // list reloads to that route only.
        dialog.findViewById(R.id.submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("中国南方航空/CAN-LAX", ((TextView) tasks.getView().findViewById(R.id.tv_count_air)).getText().toString());
        assertEquals(List.of("CAN-LAX"), routes(tasks));

        // A port that none of the filtered routes has empties the list and shows 暂无相关数据.
        tasks.getView().findViewById(R.id.tv_count_port).performClick();
        ShadowLooper.idleMainLooper();
        pick("深圳");
        assertEquals("深圳", ((TextView) tasks.getView().findViewById(R.id.tv_count_port)).getText().toString());
        assertEquals(0, tasks.theListAdapter.getCount());
        assertEquals("暂无相关数据", footer(tasks));

        // more_query resets both labels to their defaults and reloads the unfiltered first page of
        // three.
        tasks.getView().findViewById(R.id.more_query).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("航司/航线", ((TextView) tasks.getView().findViewById(R.id.tv_count_air)).getText().toString());
        assertEquals("-全部-", ((TextView) tasks.getView().findViewById(R.id.tv_count_port)).getText().toString());
        assertEquals(List.of("SZX-LAX", "CAN-LAX", "PVG-FRA"), routes(tasks));
    }

    /** Without an airline the date and port pickers only warn: the list stays as it is. */
    @Test
    public void taskPortWithoutAirlineOnlyWarns() {
        AirLineActivity act = open();
        CtPgListFragment tasks = act.airLineCountFrag;
        tasks.getView().findViewById(R.id.tv_count_port).performClick();
        ShadowLooper.idleMainLooper();
        // With no airline chosen, picking a port is expected to show an AlertDialog and keep the
        // three rows of the first load.
        pick("上海");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof android.app.AlertDialog);
        assertEquals(3, tasks.theListAdapter.getCount());
    }

    /** A month row opens its detail with the row's month and port. */
    @Test
    public void monthRowOpensItsDetail() {
        AirLineActivity act = open();
        ListView lv = act.monthAriLineFrag.xListView;
        // Indexes of lv.getAdapter() count the header views first, so the first data row sits at
        // getHeaderViewsCount().
        int row = lv.getHeaderViewsCount();
        lv.getAdapter().getView(row, null, lv).performClick();
        // The intent is read from the application's started-activity list.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MonthLineDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail gets this month as DATE and "1" from the row as PORT.
        assertEquals(month(0, "yyyyMM"), next.getStringExtra("DATE"));
        assertEquals("1", next.getStringExtra("PORT"));
    }
}
