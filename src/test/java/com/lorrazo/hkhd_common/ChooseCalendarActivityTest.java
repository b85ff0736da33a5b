package com.lorrazo.hkhd_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.ct.UserApp;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChooseCalendarActivityTest {

    /** Taps the calendar's cell of the day, as a finger would. */
    public static void tapDay(View root, CalendarDay day) throws Exception {
        // Idles the looper first so the calendar's pages are built before their cells are
        // searched.
        ShadowLooper.idleMainLooper();
        View cell = findDay(root, day);
        assertTrue("no cell for " + day, cell != null);
        cell.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search matching the cell class by its simple name, DayView, and reading its day
     * through getDate by reflection.
     */
    private static View findDay(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView")) {
            Method m = v.getClass().getMethod("getDate");
            m.setAccessible(true);
            // A matching but disabled cell counts as not found, so the search goes on to the other
            // cells.
            return day.equals(m.invoke(v)) && v.isEnabled() ? v : null;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findDay(((ViewGroup) v).getChildAt(i), day);
                if (f != null) return f;
            }
        return null;
    }

    /** A day of this month that no neighbouring month's page shows, and not today. */
    public static CalendarDay midMonth() {
        Calendar c = Calendar.getInstance();
        // Gives the 15th, or the 16th when today is the 15th; on the 15th of a month it returns
        // the 16th.
        return CalendarDay.from(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
    }

    /** Opened by its act:// URL as the query forms open it; the tapped day comes back as yyyy-MM-dd. */
    @Test
    public void returnsTheTappedDay() throws Exception {
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // The actRequestCode parameter of the URL becomes the request code, 1001 here.
        UserApp.callAppURL(form, "act://" + ChooseCalendarActivity.class.getName() + "/?actRequestCode=1001");
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        ChooseCalendarActivity act = Robolectric.buildActivity(ChooseCalendarActivity.class, started.intent).setup().get();

        CalendarDay day = midMonth();
        tapDay(act.getWindow().getDecorView(), day);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The month is taken from Calendar.MONTH, which counts from 0, so it gets 1 added: a month
        // value of 2 is written as 03.
        assertEquals(String.format("%04d-%02d-%02d", day.getYear(), day.getMonth() + 1, day.getDay()),
                shadowOf(act).getResultIntent().getStringExtra("date"));
        assertTrue(act.isFinishing());
    }
}
