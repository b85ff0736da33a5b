/*
 * Converts Gregorian dates to lunar ones with Lunar and checks the month and day names, leap
 * months, the lunar and solar festival names given by Festival, and that dates before the first
 * day of the conversion table are refused.
 */
package com.lorrazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LunarTest {

    private static Lunar lunar(int y, int m, int d) {
        // GregorianCalendar months start at 0, hence m - 1.
        return new Lunar(new GregorianCalendar(y, m - 1, d, 23, 59));
    }

    private static String lunarFtv(Lunar l) {
        // Passing the length of the lunar month lets showLFtv tell the last day of the twelfth
        // month, whether it has 29 or 30 days.
        return Festival.showLFtv(l.getMonth(), l.getDay(), Lunar.monthDays(l.getYear(), l.getMonth()));
    }

    @Test
    public void solarDatesConvertToLunarDates() {
        Lunar l = lunar(2024, 2, 10);
        assertEquals(2024, l.getYear());
        assertEquals("正月初一", l.toString());
        assertEquals("春节", lunarFtv(l));
        // first day of the table, a mid-autumn day, the 2033 leap eleventh month
        assertEquals("正月初一", lunar(1900, 1, 31).toString());
        assertEquals("八月十五", lunar(2023, 9, 29).toString());
        assertEquals("中秋节", lunarFtv(lunar(2023, 9, 29)));
        Lunar leap = lunar(2033, 12, 22);
        assertTrue(leap.isLeap());
        assertEquals("闰冬月", leap.monthToString());
        // a leap month follows the ordinary month of the same number
        assertEquals("二月三十", lunar(2023, 3, 21).toString());
        assertEquals("闰二月初一", lunar(2023, 3, 22).toString());
        assertFalse(lunar(2023, 4, 20).isLeap());
        assertEquals("三月初一", lunar(2023, 4, 20).toString());
    }

    @Test
    public void newYearsEveIsTheLastDayOfTheTwelfthMonthWhetherItHas29Or30Days() {
        Lunar eve2024 = lunar(2024, 2, 9);
        assertEquals("腊月三十", eve2024.toString());
        assertEquals("除夕", lunarFtv(eve2024));
        Lunar eve2025 = lunar(2025, 1, 28);
        // Lunar 2024's twelfth month has 29 days, so its eve is the 29th, yet it still gets 除夕.
        assertEquals("腊月廿九", eve2025.toString());
        assertEquals(29, Lunar.monthDays(2024, 12));
        assertEquals("除夕", lunarFtv(eve2025));
        // The day before the 2024 eve is the 29th of a 30-day month, so it is no festival.
        assertEquals("", lunarFtv(lunar(2024, 2, 8)));
    }

    @Test
    public void dayNamesAndSolarFestivals() {
        // The prefix changes at 10, 20 and 21: 初 up to 10, 十 for 11, 二十 for 20 and 廿 from 21.
        assertEquals("初一", Lunar.getChinaDayString(1));
        assertEquals("初十", Lunar.getChinaDayString(10));
        assertEquals("十一", Lunar.getChinaDayString(11));
        assertEquals("二十", Lunar.getChinaDayString(20));
        assertEquals("廿一", Lunar.getChinaDayString(21));
        assertEquals("三十", Lunar.getChinaDayString(30));
        assertEquals("国庆节", Festival.showSFtv(10, 1));
        assertEquals("", Festival.showSFtv(10, 2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void datesBeforeTheTableAreRefused() {
        new Lunar(new GregorianCalendar(1900, Calendar.JANUARY, 30));
    }
}
