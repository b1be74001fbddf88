/*
 * Fixes how NumberHelper, TimeHelper, DateHelper and the lunar converters read spoken Chinese
 * numerals, durations, clock times, relative and absolute dates, and lunar dates with leap months.
 * Date expectations are computed from today's Calendar, so they hold on any day the tests run. The
 * lunar cases use fixed 2023 dates.
 */
package com.synenix.common;

import static org.junit.Assert.assertEquals;

import com.synenix.SdkTestSupport;
import com.synenix.sdk.proguard.DateFormatHelper;
import com.synenix.sdk.proguard.DateValue;
import com.synenix.sdk.proguard.LunarCalendarUtil;
import com.synenix.sdk.proguard.LunarSolarConverter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The number, time, date and lunar rules that intent conversion rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionHelpersTest {
	private static final String FORMAT = "yyyy-MM-dd";

	@Test
	public void chineseNumerals() {
		assertEquals(12, NumberHelper.transCnNumericToInt("十二"));
		assertEquals(25, NumberHelper.transCnNumericToInt("二十五"));
		assertEquals(105, NumberHelper.transCnNumericToInt("一百零五"));
		// Digits read one by one with no unit are concatenated, so 二零一五年 gives 2015 and 九八 gives
		// 98. 两 counts as 2, and 零 fills a gap, as in 20300.
		assertEquals(2015, NumberHelper.transCnNumericToInt("二零一五年"));
		assertEquals(98, NumberHelper.transCnNumericToInt("九八"));
		assertEquals(20300, NumberHelper.transCnNumericToInt("两万零三百"));
		// A leading 初 and a trailing 号 do not change the value.
		assertEquals(15, NumberHelper.transCnNumericToInt("初十五号"));
		// Text with no numeral gives -1.
		assertEquals(-1, NumberHelper.transCnNumericToInt("没有"));
		// The boolean chooses whether unparseable text comes back as empty (false) or unchanged
		// (true).
		assertEquals("", NumberHelper.transCnNumericToIntString("没有", false));
		assertEquals("没有", NumberHelper.transCnNumericToIntString("没有", true));
		// A run of bare digits, such as a phone number, is converted, but anything with a unit
		// like 百 is left as written.
		assertEquals("13800138000", NumberHelper.getArabicStringIfNoUnit("一三八零零一三八零零零"));
		assertEquals("一百", NumberHelper.getArabicStringIfNoUnit("一百"));
		// 点 is read as the decimal point. Text without numerals comes back as is.
		assertEquals("12.25", NumberHelper.getFloatString("十二点二五"));
		assertEquals("多少", NumberHelper.getFloatString("多少"));
	}

	@Test
	public void durationsAndClockTimes() {
		// Durations come back as a string count of seconds: 3600 + 30 × 60 = 5400. 半 adds half of
		// its unit (1800 for half an hour), and plain Arabic digits pass through.
		assertEquals("5400", TimeHelper.transCnTimeToSeconds("一小时三十分钟"));
		assertEquals("1800", TimeHelper.transCnTimeToSeconds("半小时"));
		assertEquals("5400", TimeHelper.transCnTimeToSeconds("一个半钟头"));
		assertEquals("90", TimeHelper.transCnTimeToSeconds("90"));
		// Clock times are zero-padded HH:mm. 半 means :30, and 晚上 moves nine to 21. A duration
		// reads as hours and minutes, so two hours thirty gives 02:30, and text with no time is
		// returned unchanged.
		assertEquals("08:00", TimeHelper.transCnTimeToTime("八点"));
		assertEquals("08:30", TimeHelper.transCnTimeToTime("八点半"));
		assertEquals("10:15", TimeHelper.transCnTimeToTime("10点15分"));
		assertEquals("21:00", TimeHelper.transCnTimeToTime("晚上九点"));
		assertEquals("02:30", TimeHelper.transCnTimeToTime("两小时三十分钟"));
		assertEquals("马上", TimeHelper.transCnTimeToTime("马上"));
	}


	@Test
	public void solarDates() {
		// A weekday name resolves to the next such day on or after today, (target - today + 7) % 7
		// days ahead. On a Wednesday (4), Monday (2) gives (2 - 4 + 7) % 7 = 5 days ahead. 礼拜天 is
		// Sunday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		assertEquals(SdkTestSupport.daysFromToday((Calendar.MONDAY - today + 7) % 7), DateHelper.getSolarDateWithYear(false, "0", "周一", FORMAT));
		assertEquals(SdkTestSupport.daysFromToday((Calendar.SUNDAY - today + 7) % 7), DateHelper.getSolarDateWithYear(false, "0", "礼拜天", FORMAT));
		// A signed number is a day offset from today. Non-date text is returned as is, and empty
		// gives empty.
		assertEquals(SdkTestSupport.daysFromToday(-2), DateHelper.getSolarDateWithYear(false, "0", "-2", FORMAT));
		assertEquals("back", DateHelper.getSolarDateWithYear(false, "0", "back", FORMAT));
		assertEquals("", DateHelper.getSolarDateWithYear(false, "0", "", FORMAT));
		assertEquals("2016-10-01", DateHelper.getSolarDateWithYear(false, "16年", "十月份一号", FORMAT));
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// 九八年 lands in the previous century: in 2025, (20 - 1) × 100 + 98 = 1998. A bare 1 gives
		// this year plus one.
		assertEquals((thisYear / 100 - 1) * 100 + 98 + "", DateHelper.getYearFromString("九八年"));
		assertEquals(thisYear + 1 + "", DateHelper.getYearFromString("1"));
		// DATE is set to 5 before the month is added, so the add never starts from a day the next
		// month lacks, such as the 31st. The expected value is that solar day converted to lunar.
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.set(Calendar.DATE, 5);
		nextMonth.add(Calendar.MONTH, 1);
		DateFormatHelper fifth = new DateFormatHelper();
		fifth.year = nextMonth.get(Calendar.YEAR);
		fifth.month = nextMonth.get(Calendar.MONTH) + 1;
		fifth.day = 5;
		assertEquals(LunarSolarConverter.solarToLunar(fifth).formatDate(), DateHelper.getLunarDateWithYear(false, "0", "下个月5号", FORMAT));
		// Only text carrying 农历 counts as lunar.
		assertEquals(true, DateHelper.isLunarDate("农历八月十五"));
		assertEquals(false, DateHelper.isLunarDate("八月十五"));
	}

	@Test
	public void lunarWithLeapMonth() {
		// 2023 has a leap second month and 2024 has none. So day 1 of the leap month and day 1 of
		// the regular month map to different solar dates, 2023-03-22 and 2023-02-20.
		assertEquals(2, LunarCalendarUtil.getLeapMonth(2023));
		assertEquals(0, LunarCalendarUtil.getLeapMonth(2024));
		DateValue leap = new DateValue();
		leap.year = 2023;
		leap.month = 2;
		leap.day = 1;
		leap.isLeapMonth = true;
		assertEquals("2023-03-22", LunarSolarConverter.lunarToSolar(leap).formatWith(FORMAT));
		leap.isLeapMonth = false;
		assertEquals("2023-02-20", LunarSolarConverter.lunarToSolar(leap).formatWith(FORMAT));
		// With the first argument true, 闰二月初一 resolves to the first day of the leap month.
		assertEquals("2023-03-22", DateHelper.getSolarDateWithYear(true, "2023年", "闰二月初一", FORMAT));
		DateFormatHelper solar = new DateFormatHelper();
		solar.year = 2023;
		solar.month = 3;
		solar.day = 22;
		// formatDate alone cannot tell the leap month from the regular one, so the round trip is
		// also checked through isLeapMonth.
		DateValue back = LunarSolarConverter.solarToLunar(solar);
		assertEquals("2023-02-01", back.formatDate());
		assertEquals(true, back.isLeapMonth);
		// getCalendarDate with LUNAR gives the lunar form; with SOLAR, a solar date comes back
		// unchanged.
		assertEquals("2023-02-01", LunarCalendarUtil.getCalendarDate(2023, 3, 22, DateHelper.LUNAR));
		assertEquals("2023-03-22", DateHelper.getCalendarDate("2023-03-22", DateHelper.SOLAR));
	}
}
