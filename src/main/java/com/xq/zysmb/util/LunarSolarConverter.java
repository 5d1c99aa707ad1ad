/*
 * Adapts LunarCalendar.solarToLunar to the Solar and Lunar objects: it copies year, month and day,
 * and the fourth element becomes isleap, where 1 means leap.
 */
package com.xq.zysmb.util;

import com.xq.zysmb.Lunar;
import com.xq.zysmb.Solar;

/**
 * Solar 与 Lunar 之间的换算，由 LunarCalendar 计算
 */
public class LunarSolarConverter {

	public static Lunar SolarToLunar(Solar solar) {
		int[] lunarDate = LunarCalendar.solarToLunar(solar.solarYear, solar.solarMonth, solar.solarDay);
		Lunar lunar = new Lunar();
		lunar.lunarYear = lunarDate[0];
		lunar.lunarMonth = lunarDate[1];
		lunar.lunarDay = lunarDate[2];
		lunar.isleap = lunarDate[3] == 1;
		return lunar;
	}
}
