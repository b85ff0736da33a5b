/*
 * Follows one offer from the results list into its detail screen. QueryTests.offerDetailIntent
 * taps the F1002 row of today's SZX to LAX results, and the captured intent builds
 * ResultDetailActivity. The test checks the carried-over inland fee, waits for three legs in the
 * route list, and reads the dot colours the space calendar draws under nearby days. Last, the next
 * button must start BookActivity with the offer id and finish the detail screen. The calendar
 * helpers find day cells by walking the view tree and read each DotSpan's colour by reflection.
 */
package com.zalbefen.hkhd.query;

import static com.zalbefen.hkhd.backend.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrazo.ba.ct.TypeUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

/** An offer's detail, opened from its row in the results: the space calendar, the legs, on to booking. */
@RunWith(RobolectricTestRunner.class)
public class ResultDetailActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void setUp() {
        QueryTests.freshQueryState();
    }

    /** The calendar cell of the day offset days from today, or null when it is not in this month. */
    private static TextView dayCell(View v, int offset) throws Exception {
        // The month is noted before the shift, so a day in another month gives null. For example,
        // offset 1 on the last day of a month returns null, and the caller skips that day.
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        c.add(Calendar.DAY_OF_MONTH, offset);
        if (c.get(Calendar.MONTH) != month) return null;
        return find(v, CalendarDay.from(c));
    }

    /**
     * Searches the tree depth first for a view whose simple class name is DayView and whose
     * getDate(), called by reflection, equals the wanted day. The first match in child order is
     * returned, and null means no such cell exists.
     */
    private static TextView find(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView"))
        {
            java.lang.reflect.Method getDate = v.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return day.equals(getDate.invoke(v)) ? (TextView) v : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = find(((ViewGroup) v).getChildAt(i), day);
                if (f != null) return f;
            }
        return null;
    }

    /** The colour of the dot under a day, or 0 without one. */
    private static int dot(TextView cell) throws Exception {
        // Plain text without spans cannot hold a DotSpan, so it counts as no dot. Only the first
        // DotSpan found is read.
        if (!(cell.getText() instanceof Spanned)) return 0;
        DotSpan[] s = ((Spanned) cell.getText()).getSpans(0, cell.length(), DotSpan.class);
        if (s.length == 0) return 0;
        // The colour is read from DotSpan's declared field named color, with access opened first.
        Field f = DotSpan.class.getDeclaredField("color");
        f.setAccessible(true);
        return f.getInt(s[0]);
    }

    @Test
    public void spaceCalendarAndLegsThenBooking() throws Exception {
        Intent i = QueryTests.offerDetailIntent("SZX", "LAX", "F1002");
        assertEquals(ResultDetailActivity.class.getName(), i.getComponent().getClassName());
        ResultDetailActivity act = Robolectric.buildActivity(ResultDetailActivity.class, i).setup().get();
        assertEquals("￥300/kg", ((TextView) act.findViewById(R.id.tv_inland_truck_cost)).getText().toString());

        ListView legs = (ListView) act.findViewById(R.id.lv_lineInfo);
        // Three legs are expected: position 1 holds the TRUCK leg and position 2 renders flight
        // number CZ659.
        waitFor(() -> legs.getAdapter().getCount() == 3);
        assertEquals("TRUCK", TypeUtil.ObjToStrNotNull(((Map<?, ?>) legs.getItemAtPosition(1)).get("航班号")));
        View leg = legs.getAdapter().getView(2, null, legs);
        assertEquals("CZ659", ((TextView) leg.findViewById(R.id.tv_lineNo)).getText().toString());

        // the route's space around today (stand-in data): a green dot on days with space, red when full
        int green = ContextCompat.getColor(act, R.color.have_space), red = ContextCompat.getColor(act, R.color.color_red);
        View root = act.findViewById(R.id.calendarView);
        // Each pair is a day offset and the dot colour expected under it, with 0 meaning no dot;
        // today, offset 0, should carry none.
        int[][] days = {{-1, green}, {1, red}, {2, green}, {0, 0}};
        // Days outside the current month are skipped, and the condition passes only when at least
        // two of the four days are shown and every shown day matches. On the last day of a month,
        // offsets 1 and 2 drop out, leaving -1 and 0, exactly two, which still passes.
        waitFor(() -> {
            int shown = 0;
            for (int[] d : days) {
                TextView cell = dayCell(root, d[0]);
                if (cell != null && dot(cell) != d[1]) return false;
                if (cell != null) shown++;
            }
            return shown > 1;
        });

        Button next = (Button) act.findViewById(R.id.btn_next);
        assertEquals("单议", next.getText().toString());
        // One click must both start BookActivity and leave this screen finishing.
        next.performClick();
        Intent book = shadowOf(act).getNextStartedActivity();
        assertNotNull(book);
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("F1002", book.getStringExtra("头程运价编号"));
        assertTrue(act.isFinishing());
    }
}
