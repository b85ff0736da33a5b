/*
 * Converts a Gregorian date into a lunar year, month, day and leap flag by counting whole days
 * since lunar new year 1900 (1900-01-31). It then subtracts lunar year lengths, and after that
 * month lengths, all read from the per-year bit table. The constructor does all the work once; the
 * getters and string methods only read the stored fields. The static helpers index the table by y
 * - MIN_YEAR, so y must lie in 1900-2100.
 */
package com.lorrazo.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历日期：由公历日期换算出农历年、月、日（1900-2100）。
 * 闰月的月份号与它前面的正常月份相同，isLeap() 为 true。
 */
public class Lunar {
	/**
	 * 1900-2100 每个农历年的数据：低 4 位是闰月月份（0 表示无闰月），
	 * 第 5-16 位（从 0x8000 往下）依次表示 1-12 月是大月（30 天）还是小月（29 天），
	 * 第 17 位表示闰月是大月还是小月。
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
		0x0d520                                                                                    // 2100
	};
	private static final int MIN_YEAR = 1900;
	private static final String[] CHINESE_NUMBER = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
	private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * 按公历日期（只取年月日，不计时刻）换算农历；1900-01-31（农历 1900 年正月初一）之前
	 * 或 2100 年以后的日期超出表的范围，抛出 IllegalArgumentException。
	 */
	public Lunar(Calendar cal) {
		// Both calendars are cleared and set in UTC, which has no daylight saving. The difference
		// is therefore a whole multiple of 86400000 ms, and the division gives the exact day count
		// with the caller's time of day and zone offset dropped.
		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		long offset = (utc.getTimeInMillis() - base.getTimeInMillis()) / 86400000L;
		if (offset < 0)
			throw new IllegalArgumentException("date before 1900-01-31");
		// Example: 1900-01-31 gives offset 0, so this loop stops at once with year 1900, and the
		// month loop gives month 1, day 1, shown as 正月初一.
		int y = MIN_YEAR;
		int daysOfYear;
		while (true) {
			// The table has 201 entries, 1900 through 2100, so running past its end means the date
			// lies after lunar year 2100.
			if (y - MIN_YEAR >= LUNAR_INFO.length)
				throw new IllegalArgumentException("date after the lunar table");
			daysOfYear = yearDays(y);
			if (offset < daysOfYear)
				break;
			offset -= daysOfYear;
			y++;
		}
		year = y;
		int leapMonth = leapMonth(y);
		leap = false;
		int m = 1;
		while (true) {
			int daysOfMonth = monthDays(y, m);
			if (offset < daysOfMonth)
				break;
			offset -= daysOfMonth;
			// A leap month follows the regular month with the same number. Its days are therefore
			// used up before m++, and if offset falls inside them, month stays m and leap is set.
			if (m == leapMonth && !leap) {
				// 正常月份之后是同号的闰月
				daysOfMonth = leapDays(y);
				if (offset < daysOfMonth) {
					leap = true;
					break;
				}
				offset -= daysOfMonth;
			}
			m++;
		}
		month = m;
		day = (int) offset + 1;
	}

	/** 农历年的天数 */
	private static int yearDays(int y) {
		// The loop tests twelve bits, masks 0x8000 down to 0x10, one per regular month, and each
		// set bit adds a 30th day. For example, seven big months and no leap month give 348 + 7 =
		// 355.
		int sum = 348; // 12 个小月
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			if ((LUNAR_INFO[y - MIN_YEAR] & i) != 0)
				sum++;
		}
		return sum + leapDays(y);
	}

	/** 闰月的天数，无闰月为 0 */
	private static int leapDays(int y) {
		if (leapMonth(y) == 0)
			return 0;
		return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** 闰几月，无闰月为 0 */
	private static int leapMonth(int y) {
		return LUNAR_INFO[y - MIN_YEAR] & 0xf;
	}

	/**
	 * 农历 y 年 m 月（正常月份，不是闰月）的天数：29 或 30
	 */
	public static int monthDays(int y, int m) {
		// Month m uses mask 0x10000 >> m, so month 1 checks 0x8000 and month 12 checks 0x10; these
		// are the same bits yearDays counts.
		return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/**
	 * 农历日的中文写法：1 为 "初一"，10 为 "初十"，20 为 "二十"，21 为 "廿一"，30 为 "三十"
	 */
	public static String getChinaDayString(int day) {
		if (day < 1 || day > 30)
			return "";
		if (day == 10)
			return "初十";
		if (day == 20)
			return "二十";
		if (day == 30)
			return "三十";
		// Other days split into tens and units: 15 gives DAY_PREFIX[1] "十" plus CHINESE_NUMBER[4]
		// "五", so "十五", and 21 gives "廿一". 10 and 20 are returned above because this split would
		// give "十十" and "廿十".
		int n = day % 10;
		return DAY_PREFIX[day / 10] + CHINESE_NUMBER[(n == 0 ? 10 : n) - 1];
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public boolean isLeap() {
		return leap;
	}

	/**
	 * 月份名："正月" ... "冬月"、"腊月"，闰月前加 "闰"
	 */
	public String monthToString() {
		// month is 1-based, so month 11 gives "冬月" and month 12 gives "腊月".
		return (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月";
	}

	/**
	 * 如 "正月十五"、"闰四月初一"
	 */
	@Override
	public String toString() {
		return monthToString() + getChinaDayString(day);
	}
}
