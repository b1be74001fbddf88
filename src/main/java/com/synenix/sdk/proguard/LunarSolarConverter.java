/*
 * Maps between the library's Solar and Lunar objects and the DateFormatHelper and DateValue
 * holders. The library marks a leap month with a negative month number, which this code turns into
 * a positive month plus isLeapMonth, and back again.
 */
package com.synenix.sdk.proguard;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Date;

/**
 * Converts between solar and lunar dates.
 */
public class LunarSolarConverter {

	/**
	 * The leap flag counts only when that lunar year's leap month is the month given.
	 */
	public static DateFormatHelper lunarToSolar(DateValue lunar) {
		int month = lunar.month;
		if (lunar.isLeapMonth && LunarCalendarUtil.getLeapMonth(lunar.year) == month) {
			// In a year whose leap month is 4, leap month 4 goes to the library as -4; a leap flag
			// on any other month is ignored.
			month = -month;
		}
		Solar solar = Lunar.fromYmd(lunar.year, month, lunar.day).getSolar();
		DateFormatHelper out = new DateFormatHelper();
		out.year = solar.getYear();
		out.month = solar.getMonth();
		out.day = solar.getDay();
		return out;
	}

	public static DateValue solarToLunar(DateFormatHelper solar) {
		return toDateValue(Solar.fromYmd(solar.year, solar.month, solar.day).getLunar());
	}

	public static DateValue getTodayLunar() {
		return toDateValue(Lunar.fromDate(new Date()));
	}

	private static DateValue toDateValue(Lunar lunar) {
		DateValue value = new DateValue();
		value.year = lunar.getYear();
		value.month = Math.abs(lunar.getMonth());
		value.day = lunar.getDay();
		value.isLeapMonth = lunar.getMonth() < 0;
		return value;
	}
}
