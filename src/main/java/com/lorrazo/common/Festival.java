/*
 * Looks up holiday names by month and day in two fixed "MMdd name" tables, one solar and one
 * lunar. Lunar New Year's Eve is found by a rule rather than by a table entry.
 */
package com.lorrazo.common;

/**
 * 公历、农历节日名称；没有节日时返回 ""。
 */
public class Festival {
	/** 公历节日，"MMdd 名称" */
	private static final String[] SOLAR_FTV = {
		"0101 元旦", "0214 情人节", "0308 妇女节", "0312 植树节", "0401 愚人节",
		"0501 劳动节", "0504 青年节", "0601 儿童节", "0701 建党节", "0801 建军节",
		"0910 教师节", "1001 国庆节", "1225 圣诞节"
	};
	/** 农历节日，"MMdd 名称"；除夕另算（腊月的最后一天） */
	private static final String[] LUNAR_FTV = {
		"0101 春节", "0115 元宵节", "0202 龙抬头", "0505 端午节", "0707 七夕",
		"0715 中元节", "0815 中秋节", "0909 重阳节", "1208 腊八节", "1223 小年"
	};

	private static String find(String[] table, int month, int day) {
		// Both parts are zero-padded into the table's four-digit key: month 5, day 4 gives "0504",
		// which matches "0504 青年节", and substring(5) then returns "青年节".
		String key = (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
		for (String s : table) {
			if (s.startsWith(key + " "))
				return s.substring(5);
		}
		return "";
	}

	/**
	 * 公历节日
	 * @param month 1-12
	 * @param day 1-31
	 */
	public static String showSFtv(int month, int day) {
		return find(SOLAR_FTV, month, day);
	}

	/**
	 * 农历节日
	 * @param lMonth 农历月 1-12
	 * @param lDay 农历日 1-30
	 * @param monthDays 该农历月的天数（29 或 30），腊月的最后一天是除夕
	 */
	public static String showLFtv(int lMonth, int lDay, int monthDays) {
		// This is checked before the table, so the last day of the twelfth month, whether the 29th
		// or the 30th, is always 除夕.
		if (lMonth == 12 && lDay == monthDays)
			return "除夕";
		return find(LUNAR_FTV, lMonth, lDay);
	}
}
