package com.lorrazo.common.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseCalendarTest {

    /** act://dateselect/ opens the calendar; the started screen is built from that intent. */
    private static BaseCalendar open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.gotoURL(host, null, url));
        // The host only records the intent here, so the calendar is built from it and gets the
        // URL's parameters as the intent carries them.
        Intent it = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseCalendar.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(BaseCalendar.class, it).setup().get();
    }

    private static void collectTexts(View v, List<String> out) {
        // Walks the tree depth first, collecting the text of every TextView, nested ones included.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collectTexts(v, out);
        return out;
    }

    /** the cell of day d of the shown month: its day label and its lunar/festival label */
    private static LinearLayout cell(GridView grid, int d) {
        // Builds each cell from the adapter and returns the first whose day label equals d, so
        // when a number appears twice, the earlier cell wins.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            LinearLayout c = (LinearLayout) grid.getAdapter().getView(i, null, grid);
            if (String.valueOf(d).equals(((TextView) c.getChildAt(0)).getText().toString())) return c;
        }
        throw new AssertionError("no day " + d);
    }

    @Test
    public void monthWithLunarDatesAndFestivalsMovesAndReturnsThePickedDate() {
        BaseCalendar cal = open("act://dateselect/?initDate=2024-02-01&title=出发日期&actRequestCode=5");
        // The view with id 88 holds both the title and the month heading.
        View root = cal.findViewById(88);
        assertTrue(texts(root).contains("出发日期"));
        assertTrue(texts(root).contains("2024年2月"));
        GridView grid = (GridView) cal.findViewById(55);
        // 42 cells are six rows of seven days.
        assertEquals(42, grid.getAdapter().getCount());
        // 2024-02-10 is the lunar new year, 02-09 its eve (the 30th of the 12th month), 02-14 a solar festival
        assertEquals("春节", ((TextView) cell(grid, 10).getChildAt(1)).getText().toString());
        assertEquals("除夕", ((TextView) cell(grid, 9).getChildAt(1)).getText().toString());
        assertEquals("情人节", ((TextView) cell(grid, 14).getChildAt(1)).getText().toString());
        assertEquals("初三", ((TextView) cell(grid, 12).getChildAt(1)).getText().toString());
        // festival list below the grid: the lunar ones come with their lunar date
        List<String> festivals = texts(cal.findViewById(22));
        assertTrue(festivals.toString(), festivals.contains("正月初一    春节"));
        assertTrue(festivals.toString(), festivals.contains("2月14日     情人节"));

        LinearLayout bar = (LinearLayout) cal.findViewById(77);
        // Child 2 of the bar moves a month forward and child 0 a month back: February to March,
        // then twice back to January.
        bar.getChildAt(2).performClick();
        assertTrue(texts(root).contains("2024年3月"));
        bar.getChildAt(0).performClick();
        bar.getChildAt(0).performClick();
        assertTrue(texts(root).contains("2024年1月"));

        // The same grid now shows January, so this picks 2024-01-25, returned in yyyy-MM-dd form
        // under the date extra with RESULT_OK.
        cell(grid, 25).performClick();
        assertTrue(cal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cal).getResultCode());
        assertEquals("2024-01-25", shadowOf(cal).getResultIntent().getStringExtra("date"));
    }

    @Test
    public void daysOutsideTheBoundsAreRefusedAndAGlobalResultIsStored() {
        BaseCalendar cal = open("act://dateselect/?initDate=2024-05-10&minDate=2024-05-05&maxDate=2024-05-20&showMag=不可选&gResultParam=BACK");
        GridView grid = (GridView) cal.findViewById(55);
        // Day 4 lies before minDate, so the showMag text is shown and the screen stays open.
        cell(grid, 4).performClick();
        assertEquals("不可选", ShadowToast.getTextOfLatestToast());
        assertTrue(!cal.isFinishing());
        // minDate itself can be picked: the lower bound is inclusive.
        cell(grid, 5).performClick();
        assertTrue(cal.isFinishing());
        assertNull(shadowOf(cal).getResultIntent());
        // With gResultParam set there is no result intent; the date is stored under that name plus
        // _DATE, so BACK gives BACK_DATE.
        assertEquals("2024-05-05", UserApp.curApp().getGParamValue("BACK_DATE"));
    }
}
