/*
 * Builds the label arrays for date picker wheels. Solar years, months, hours and day counts all
 * come from one formatting helper, while lunar days and months use Chinese numerals. The lunar
 * months of a given year get that year's leap month inserted from LunarCalendar's leap data.
 */
package com.xq.zysmb;

import com.xq.zysmb.util.LunarCalendar;
import com.xq.zysmb.view.TimePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 时间滚轮的标签
 */
public class Config {
	private static final String[] LUNAR_MONTH_NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十",
			"十一", "十二"};

	/** 下标为年份减 1900 */
	public static String[] getYears() {
		// MIN_YEAR 1900 to MAX_YEAR 2100 gives 201 labels, so index 0 is "1900年".
		return labels(LunarCalendar.MIN_YEAR, LunarCalendar.MAX_YEAR, "%d年");
	}

	public static String[] getMonths() {
		return labels(1, 12, "%02d月");
	}

	public static String[] getHours() {
		return labels(0, 23, "%02d时");
	}

	public static String[] get28Days() {
		return labels(1, 28, "%02d日");
	}

	public static String[] get29Days() {
		return labels(1, 29, "%02d日");
	}

	public static String[] get30Days() {
		return labels(1, 30, "%02d日");
	}

	public static String[] get31Days() {
		return labels(1, 31, "%02d日");
	}

	private static String[] labels(int from, int to, String format) {
		// Both ends are inclusive: from 1 to 12 with "%02d月" gives 12 labels, "01月" through "12月".
		String[] labels = new String[to - from + 1];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.format(format, from + i);
		}
		return labels;
	}

	/** 初一 … 三十 */
	public static String[] getLunarDays() {
		String[] days = new String[30];
		for (int i = 0; i < days.length; i++) {
			days[i] = TimePopupWindow.getChinaDayString(i + 1);
		}
		return days;
	}

	public static String[] getLunar29Day() {
		String[] days = new String[29];
		// Takes the first 29 day labels, dropping the thirtieth.
		System.arraycopy(getLunarDays(), 0, days, 0, days.length);
		return days;
	}

	/** 一月 … 十二月 */
	public static String[] getLunarMonths() {
		String[] months = new String[12];
		for (int i = 0; i < months.length; i++) {
			months[i] = LUNAR_MONTH_NUMBERS[i] + "月";
		}
		return months;
	}

	/** 该年的农历月份，有闰月时 闰X月 排在 X月 之后 */
	public static String[] getLunarMonthsForYear(int year) {
		int leap = LunarCalendar.leapMonth(year);
		List<String> months = new ArrayList<String>(Arrays.asList(getLunarMonths()));
		if (leap > 0) {
			// With leap 4, "闰四月" is built from index 3 ("四月") and inserted at index 4, right after
			// it, giving 13 entries. A leap value of 0 keeps the 12 plain months.
			months.add(leap, "闰" + months.get(leap - 1));
		}
		return months.toArray(new String[0]);
	}

	/** 月份标签对应的月数，闰四月 为 4 */
	public static int getIndexMonth(String label) {
		// Stripping the leap prefix maps a leap label to its plain month number. An unknown label
		// makes indexOf return -1, so the method returns 0.
		return Arrays.asList(getLunarMonths()).indexOf(label.replace("闰", "")) + 1;
	}
}
