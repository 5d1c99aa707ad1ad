/*
 * Turns a Calendar's Gregorian date into lunar text. solarToLunar supplies the numbers, Config
 * supplies the month and day labels, and getLunarUtil joins the three parts.
 */
package com.xq.zysmb.util;

import com.xq.zysmb.Config;

import java.util.Calendar;

/**
 * 公历日期对应的农历文字，用 Config 中的年、月、日标签
 */
public class LunarUtil {

	/** 返回 {"2024年", 月标签, 日标签} */
	public static String[] getArrayLunarUtils(Calendar calendar) {
		int[] lunar = LunarCalendar.solarToLunar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		// Month and day are 1-based, hence the -1. A leap month gets the 闰 prefix, so leap 4
		// becomes 闰四月.
		String month = (lunar[3] == 1 ? "闰" : "") + Config.getLunarMonths()[lunar[1] - 1];
		return new String[]{lunar[0] + "年", month, Config.getLunarDays()[lunar[2] - 1]};
	}

	public static String getLunarUtil(Calendar calendar) {
		String[] lunar = getArrayLunarUtils(calendar);
		return lunar[0] + lunar[1] + lunar[2];
	}
}
