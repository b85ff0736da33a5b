/*
 * Drives the freight results screen against the backend rule. It opens the screen for SZX to LAX
 * today, waits for the seven-day date strip and the offer rows, and checks how each row renders
 * and where its book button leads. It then changes the date twice, once from the strip and once
 * from a calendar result, and waits for the rows to carry the new flight date. Rows are found by
 * their 头程运价编号 value through QueryTests.rowOf, not by position, so the order of the returned rows
 * does not matter.
 */
package com.zalbefen.hkhd.query;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static com.zalbefen.hkhd.query.QueryTests.day;
import static com.zalbefen.hkhd.query.QueryTests.resultRow;
import static com.zalbefen.hkhd.query.QueryTests.rowOf;
import static com.zalbefen.hkhd.query.QueryTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Map;

/** The offers for the ports and date of a query, with the strip of dates that reloads them. */
@RunWith(RobolectricTestRunner.class)
public class QueryResultActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        // Clears the pallet sizes, photos and pallet flag kept in HKHDApp's statics and sets the
        // click delay to zero before each test, so nothing left by an earlier test reaches this
        // one.
        QueryTests.freshQueryState();
    }

    /**
     * Finds the offer's list position with rowOf, takes the item map there and reads its 航班日期
     * field as a string.
     */
    private static String flightDate(ListView lv, String freightId) {
        return TypeUtil.ObjToStrNotNull(((Map<?, ?>) lv.getItemAtPosition(rowOf(lv, "头程运价编号", freightId))).get("航班日期"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offersForThePortsAndDateReloadWhenTheDateChanges() throws Exception {
        QueryResultActivity act = QueryTests.openResults("SZX", "LAX", day(0));
        GridView dates = (GridView) act.findViewById(R.id.lv_date);
        ListView lv = (ListView) act.findViewById(android.R.id.list);
        // The strip must hold seven days before its first item is read, and that first item is
        // expected to be the query date itself.
        waitFor(() -> dates.getAdapter() != null && dates.getAdapter().getCount() == 7);
        assertEquals(day(0), ((Map<?, ?>) dates.getAdapter().getItem(0)).get("DAY"));
        // Once F1002 is listed, the same load is expected to hold F1001 but not F1003, so these
        // checks run without another wait.
        waitFor(() -> rowOf(lv, "头程运价编号", "F1002") >= 0);
        assertTrue(rowOf(lv, "头程运价编号", "F1001") >= 0);
        assertEquals(-1, rowOf(lv, "头程运价编号", "F1003"));
        assertEquals(day(0), flightDate(lv, "F1001"));

        // each row: the route, the inland transfer fee and the button by the offer's category
        View direct = resultRow(act, "F1001"), viaCan = resultRow(act, "F1002");
        assertEquals("SZX-LAX", text(direct, R.id.tv_line_name));
        assertEquals("-", text(direct, R.id.tv_inland_truck_cost));
        assertEquals("询价", text(direct, R.id.btn_item_book));
        assertEquals("SZX-CAN-LAX", text(viaCan, R.id.tv_line_name));
        assertEquals("￥300/kg", text(viaCan, R.id.tv_inland_truck_cost));
        assertEquals("单议", text(viaCan, R.id.btn_item_book));
        // A click on the "单议" button is expected to start BookActivity directly, with the offer id
        // passed as the 头程运价编号 extra.
        viaCan.findViewById(R.id.btn_item_book).performClick();
        Intent book = shadowOf(act).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("F1002", book.getStringExtra("头程运价编号"));

        // another day in the strip
        dates.performItemClick(null, 2, 2);
        assertEquals(day(2), act.getIntent().getStringExtra("DATE"));
        waitFor(() -> day(2).equals(flightDate(lv, "F1001")));

        // a day from the calendar
        tap(act, "cmd://choose_date/");
        // The calendar is started for a result with request code 1001. Answering that request with
        // a "date" extra of day(20) reloads the list for that day.
        IntentForResult cal = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(1001, cal.requestCode);
        shadowOf(act).receiveResult(cal.intent, Activity.RESULT_OK, new Intent().putExtra("date", day(20)));
        waitFor(() -> day(20).equals(flightDate(lv, "F1002")));
    }
}
