/*
 * Turns Chinese durations into seconds and clock phrases into HH:mm, using NumberHelper for each
 * number and returning the input when nothing is readable. findMark finds the first matching unit
 * word, and unitValue reads the number in front of it.
 */
package com.synenix.common;

import java.util.Locale;

/**
 * Reads durations and clock times written in Chinese.
 */
public class TimeHelper {
	private static final String[] HOUR_MARKS = {"小时", "钟头"};
	/**
	 * Longer words come first in each list, so 分钟 is matched whole rather than leaving 钟 behind
	 * after 分.
	 */
	private static final String[] MINUTE_MARKS = {"分钟", "分"};
	private static final String[] SECOND_MARKS = {"秒钟", "秒"};
	private static final String[] AFTERNOON_MARKS = {"下午", "晚上", "傍晚"};

	/**
	 * The value before a unit, in that unit; 半 adds a half. -1 when it holds neither.
	 */
	private static double unitValue(String part) {
		int n = NumberHelper.transCnNumericToInt(part);
		if (part.contains("半"))
			return (n < 0 ? 0 : n) + 0.5;
		return n;
	}

	/**
	 * Index just past the first of marks found in s, and the index where it starts; null when none.
	 */
	private static int[] findMark(String s, String[] marks) {
		for (String mark : marks) {
			int index = s.indexOf(mark);
			if (index >= 0)
				return new int[] {index, index + mark.length()};
		}
		return null;
	}

	/**
	 * A duration as a count of seconds: 一小时三十分钟 = "5400", 半小时 = "1800", a bare number
	 * is seconds. s unchanged when it holds no duration.
	 */
	public static String transCnTimeToSeconds(String s) {
		if (Utils.StringIsEmpty(s))
			return s;
		// Units go largest first and each match drops the text up to it: 一小时三十分钟 reads 一 as hours
		// and 三十 as minutes, 3600 + 1800 = 5400.
		String[][] units = {HOUR_MARKS, MINUTE_MARKS, SECOND_MARKS};
		int[] scales = {3600, 60, 1};
		String rest = s;
		double total = 0;
		boolean found = false;
		for (int i = 0; i < units.length; i++) {
			int[] mark = findMark(rest, units[i]);
			if (mark == null)
				continue;
			double value = unitValue(rest.substring(0, mark[0]));
			// A zero value still counts as found, so 零分钟 returns "0" rather than the input.
			if (value > 0)
				total += value * scales[i];
			found = true;
			rest = rest.substring(mark[1]);
		}
		// Text after the last unit counts as seconds: 两分十 gives 120 + 10 = 130.
		double bare = unitValue(rest);
		if (bare > 0) {
			total += bare;
			found = true;
		}
		if (!found)
			return s;
		return Long.toString(Math.round(total));
	}

	/**
	 * A clock time as HH:mm: 八点半 = 08:30, 下午三点 = 15:00, 两小时三十分钟 = 02:30. s
	 * unchanged when it holds no time.
	 */
	public static String transCnTimeToTime(String s) {
		if (Utils.StringIsEmpty(s))
			return s;
		int hour;
		String minutePart;
		// 下午三点 splits at 点 into 下午三, which reads as 3 because 下 and 午 are skipped.
		int[] mark = findMark(s, new String[] {"点", "时", ":", "："});
		if (mark != null) {
			hour = NumberHelper.transCnNumericToInt(s.substring(0, mark[0]));
			minutePart = s.substring(mark[1]);
		} else if (findMark(s, MINUTE_MARKS) != null) {
			hour = 0;
			minutePart = s;
		} else {
			return s;
		}
		if (hour < 0)
			return s;
		// A missing minute part, as in 三点, reads -1 and becomes 0.
		int minute = minutePart.contains("半") ? 30 : NumberHelper.transCnNumericToInt(minutePart);
		if (minute < 0)
			minute = 0;
		// Only hours below 12 shift, so 晚上十二点 stays 12:00.
		if (hour < 12 && findMark(s, AFTERNOON_MARKS) != null)
			hour += 12;
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}
}
