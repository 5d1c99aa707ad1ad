/*
 * Converts between lunar and Gregorian dates by counting days from a fixed base: lunar new year
 * 1900, which falls on 31 January 1900. Each lunar year's month lengths and leap month come from
 * one packed table entry, and yearDays sums them. lunarToSolar adds month lengths up to the target
 * date; solarToLunar subtracts them from a day offset until the offset falls inside a month. All
 * dates are handled in UTC, so time zones and daylight saving never shift the day count.
 */
package com.xq.zysmb.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 农历与公历互换，农历 1900 年至 2100 年
 */
public class LunarCalendar {
	public static final int MIN_YEAR = 1900;
	public static final int MAX_YEAR = 2100;
	/**
	 * Milliseconds per day, exact in UTC, where no day has 23 or 25 hours.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	/**
	 * 每年一项：低 4 位为闰月月份(0 为无闰月)，第 4~15 位从高到低为正月到十二月是否大月(30 天)，第 16 位为闰月是否大月
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520,
	};

	/** 农历 1900 年正月初一：公历 1900-01-31 */
	private static long baseMillis() {
		// Day 0 for every offset computed below.
		return utcMillis(MIN_YEAR, 1, 31);
	}

	private static long utcMillis(int year, int month, int day) {
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time fields, so the result is midnight UTC and any difference between
		// two results is a whole multiple of DAY_MILLIS.
		calendar.clear();
		calendar.set(year, month - 1, day);
		return calendar.getTimeInMillis();
	}

	/** 该年闰几月，没有闰月为 0 */
	public static int leapMonth(int year) {
		// The low four bits of the year's entry. A year outside 1900–2100 indexes outside the
		// table and throws.
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	/** 该年闰月的天数，没有闰月为 0 */
	public static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		// Bit 16 (0x10000) set means the leap month has 30 days; otherwise it has 29.
		return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历某年某月(非闰月)的天数 */
	public static int daysInLunarMonth(int year, int month) {
		// Month 1 tests 0x8000 (bit 15) and month 12 tests 0x10 (bit 4), following the high-to-low
		// layout.
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int yearDays(int year) {
		int days = 0;
		for (int month = 1; month <= 12; month++) {
			days += daysInLunarMonth(year, month);
		}
		// Example: twelve months, six of 30 days and six of 29, give 354 days. A leap month adds
		// 29 or 30 more.
		return days + leapDays(year);
	}

	/** 农历转公历，返回 {年, 月, 日} */
	public static int[] lunarToSolar(int year, int month, int day, boolean isLeap) {
		// Sums the whole lunar years from 1900 up to, but not including, the target year.
		long offset = 0;
		for (int y = MIN_YEAR; y < year; y++) {
			offset += yearDays(y);
		}
		int leap = leapMonth(year);
		// Each earlier month adds its length, followed by its leap copy if it is the leap month.
		// For example, with leap 4, reaching month 6 adds months 1–5 plus the leap fourth month.
		for (int m = 1; m < month; m++) {
			offset += daysInLunarMonth(year, m);
			if (m == leap) {
				offset += leapDays(year);
			}
		}
		// The leap month follows its regular month, so a leap date also skips past the regular
		// month. isLeap is ignored when month is not that year's leap month.
		if (isLeap && month == leap) {
			offset += daysInLunarMonth(year, month);
		}
		// day is 1-based, so day 1 adds nothing; e.g. (1900, 1, 1, false) gives offset 0 and
		// returns 1900-01-31.
		offset += day - 1;
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Reading the fields back in UTC matches the midnight-UTC base exactly.
		calendar.setTimeInMillis(baseMillis() + offset * DAY_MILLIS);
		return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH)};
	}

	/** 公历转农历，返回 {年, 月, 日, 是否闰月(1 为闰月)} */
	public static int[] solarToLunar(int year, int month, int day) {
		// The division is exact because both instants are midnights in UTC.
		int offset = (int) ((utcMillis(year, month, day) - baseMillis()) / DAY_MILLIS);
		int lunarYear = MIN_YEAR;
		// Peels off whole lunar years while the remainder covers at least a full year. A date past
		// the table's last year reads beyond the array and throws.
		for (int days; offset >= (days = yearDays(lunarYear)); lunarYear++) {
			offset -= days;
		}
		int leap = leapMonth(lunarYear);
		// Walks the months in order, checking each regular month before its leap copy; which one
		// matched is recorded in the fourth element.
		for (int m = 1; m <= 12; m++) {
			int days = daysInLunarMonth(lunarYear, m);
			if (offset < days) {
				// offset is 0-based within the month, so offset 0 is day 1.
				return new int[]{lunarYear, m, offset + 1, 0};
			}
			offset -= days;
			if (m == leap) {
				if (offset < leapDays(lunarYear)) {
					return new int[]{lunarYear, m, offset + 1, 1};
				}
				offset -= leapDays(lunarYear);
			}
		}
		// The year loop already leaves offset below the year's total days, so the month loop
		// always returns before this point.
		throw new IllegalArgumentException("out of range: " + year + "-" + month + "-" + day);
	}
}
