/*
 * Lunar helpers built on the calendar library: getLeapMonth asks its LunarYear, and
 * getCalendarDate formats a solar date or first converts it through LunarSolarConverter.
 */
package com.synenix.sdk.proguard;

import com.nlf.calendar.LunarYear;
import com.synenix.common.DateHelper;

public class LunarCalendarUtil {

	/**
	 * The leap month of a lunar year, 0 when it has none.
	 */
	public static int getLeapMonth(int lunarYear) {
		return LunarYear.fromYear(lunarYear).getLeapMonth();
	}

	/**
	 * The solar day year-month-day in the calendar that type names: DateHelper.SOLAR gives
	 * "yyyy-MM-dd", DateHelper.LUNAR its lunar date.
	 */
	public static String getCalendarDate(int year, int month, int day, int type) {
		DateFormatHelper solar = new DateFormatHelper();
		solar.year = year;
		solar.month = month;
		solar.day = day;
		// Any type other than LUNAR falls through to the solar format.
		if (type == DateHelper.LUNAR) {
			return LunarSolarConverter.solarToLunar(solar).formatDate();
		}
		return solar.formatWith("yyyy-MM-dd");
	}
}
