/*
 * Turns Chinese date phrases into formatted solar or lunar date strings. For non-lunar input,
 * getSolarDateWithYear and getLunarDateWithYear first try resolveDateText, which handles empty
 * text, the "future"/"back" markers, weekday names and plain day offsets. Anything it leaves
 * unresolved goes to createDateHolder: parseYearValue supplies the year, and parseDateParts fills
 * in month and day on top of today's date. The result is a DateValue for lunar input or a
 * DateFormatHelper for solar input, which LunarSolarConverter converts when the requested calendar
 * differs. weekdayIndexMap is built once in the static block and shared by the weekday lookups.
 */
package com.synenix.common;

import com.synenix.sdk.proguard.DateFormatHelper;
import com.synenix.sdk.proguard.DateValue;
import com.synenix.sdk.proguard.LunarCalendarUtil;
import com.synenix.sdk.proguard.LunarSolarConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 日期转化辅助类
 *
 */
public class DateHelper {
	
	/**
	 * Selectors for parseDatePart, which reads fixed character positions: year from 0–3, month
	 * from 5–6, day from 8–9.
	 */
	public static final int SPLIT_YEAR = 0; 
	public static final int SPLIT_MONTH = 1;
	public static final int SPLIT_DAY = 2;
	
	public static final int SOLAR = 0;	//公历
	public static final int LUNAR = 1;	//农历
	
	//星期集合
	private static final String[] weekdayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", 
													"礼拜日", "礼拜一", "礼拜二", "礼拜三", "礼拜四", "礼拜五", "礼拜六", 
													"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
	
	/**
	 * Maps each weekday name to 0 (Sunday) through 6 (Saturday); i % 7 works because each block of
	 * seven names in weekdayNames starts with Sunday.
	 */
	private static Map<String, Integer> weekdayIndexMap = null;
	static {
		weekdayIndexMap = new HashMap<String, Integer>();
		for (int i = 0; i < weekdayNames.length; i++) {
			weekdayIndexMap.put(weekdayNames[i], Integer.valueOf(i % 7));	
		}
		
		weekdayIndexMap.put("礼拜天", 0);
		weekdayIndexMap.put("星期天", 0);
		weekdayIndexMap.put("周天", 0);
		// "周末" is given 6, so it resolves to Saturday.
		weekdayIndexMap.put("周末", 6);
	}
	
	
	/**
	 * 从分割的日期字符串中获取时间
	 * 
	 */
	public static String getCalendarDate(String dateString, int splitType) {
		// Expects fixed-position text such as "2020-05-07", which gives year 2020, month 5 and day
		// 7; a part that fails to parse as a number becomes 0.
		int year = parseDatePart(dateString, SPLIT_YEAR);
		int month = parseDatePart(dateString, SPLIT_MONTH);
		int day = parseDatePart(dateString, SPLIT_DAY);
		return LunarCalendarUtil.getCalendarDate(year, month, day, splitType);
	}
	
	/**
	 * Returns resolveDateText's result directly when it is non-null; otherwise parses the text,
	 * and lunar input is passed through lunarToSolar before formatting with dateFormat.
	 */
	public static String getSolarDateWithYear(boolean isLunar, String extractYear, String dateString, String dateFormat) {
		if (!isLunar) {	//正常公历
			String date = resolveDateText(dateString, dateFormat);
			if (date != null) {
				return date;
			}
		}

		DateFormatHelper solarDate = null;
		if (isLunar) {
			solarDate = LunarSolarConverter.lunarToSolar((DateValue)createDateHolder(isLunar, extractYear, dateString, dateFormat));
		} else {
			solarDate = (DateFormatHelper)createDateHolder(isLunar, extractYear, dateString, dateFormat); 
		}
		return solarDate.formatWith(dateFormat);
	}
	
	/**
	 * 判断日期是否正常,检查是否包含未来，往后等字段有的话就不用检查了
	 * 
	 */
	public static boolean isNormalDate(String dateString) {
		// dateString must be non-null; the comparison ignores case, so "FUTURE" is also treated as
		// not normal.
		if (dateString.equalsIgnoreCase("future") ||
				dateString.equalsIgnoreCase("back")) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * A null result tells the caller to parse the text fully. Empty text gives "", and
	 * "future"/"back" are returned unchanged. Example: "3" gives today plus three days in
	 * dateFormat.
	 */
	private static String resolveDateText(String dateString, String dateFormat) {
		if (Utils.StringIsEmpty(dateString)) {
			return "";
		}
		if (!isNormalDate(dateString)) {
			return dateString;
		}
		
		if (isWeekdayName(dateString)) {//具体星期
			return formatWeekdayDate(dateString, dateFormat);
		}
		
		if (Utils.StringIsNumber(dateString)) {	//几天后吧
			return formatOffsetDate(NumberHelper.parseIntNoException(dateString), dateFormat);
		}
		return null;
	}
	
	/**
	 * Mirror of getSolarDateWithYear: lunar input is formatted as parsed, while solar input is
	 * parsed and then passed through solarToLunar.
	 */
	public static String getLunarDateWithYear(boolean isLunar, String extractYear, String dateString, String dateFormat) {
		if (!isLunar) {
			String date = resolveDateText(dateString, dateFormat);
			if (date != null) {
				return date;
			}
		}
		
		DateValue dateVal = null;
		if (isLunar) {
			dateVal = (DateValue)createDateHolder(isLunar, extractYear, dateString, dateFormat);
		} else {
			dateVal = LunarSolarConverter.solarToLunar((DateFormatHelper)createDateHolder(isLunar, extractYear, dateString, dateFormat));
		}
		return dateVal.formatDate();
	}
	
	/**
	 * Returns a DateValue when isLunar is true and a DateFormatHelper otherwise; both callers cast
	 * according to the same flag.
	 */
	private static Object createDateHolder(boolean isLunar, String extractYear, String dateString, String dateFormat) {
		int year = parseYearValue(extractYear);
		return parseDateParts(isLunar, year, dateString);
	}
	
	/**
	 * 根据日期，获取年份
	 */
	public static String getYearFromString(String extractYear) {
		int year = parseYearValue(extractYear);
		return Integer.toString(year);
	}
	
	public static boolean isLunarDate(String date) {
		if (date.contains("初") ||
				date.contains("阴历") ||
				date.contains("农历") ||
				date.contains("正月") ||
				date.contains("腊月") ||
				date.contains("冬月") ||
				date.contains("闰")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only when the text contains "闰" and the parsed month equals the leap month that
	 * LunarCalendarUtil reports for that year.
	 */
	private static boolean isLeapMonthMatch(String dateString, int year, int month) {
		if (dateString.contains("闰")) {
			int leapMonth = LunarCalendarUtil.getLeapMonth(year);
			return leapMonth == month;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否是星期表达的值
	 */
	private static boolean isWeekdayName(String dateString) {
		Integer number = weekdayIndexMap.get(dateString);
		if (number == null) {
			return false;
		} else {
			return true;
		}
	}
	
	private static String formatOffsetDate(int offset, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(calendar.getTime());
	}
	
	/**
	 * 获取当前星期所对应的数字, 注意数字存储从星期日开始
	 *
	 */
	private static Integer getCurrentWeekIndex() {
		String currWeekString = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int indexOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		
		//默认第一天为星期日
		currWeekString = weekdayNames[indexOfWeek - 1];
		
		return weekdayIndexMap.get(currWeekString);
	}
	
	/**
	 * 是星期具体日期表达式，例如：星期一，礼拜五，周一等
	 */
	private static String formatWeekdayDate(String dateString, String format) {
		Integer number = weekdayIndexMap.get(dateString);
		if (number == null) {
			return "";
		}
		
		int currWeek = getCurrentWeekIndex();
		// Days until the next occurrence of the target weekday. Example: today is Wednesday (3)
		// and the input is "周一" (1), so (1 - 3 + 7) % 7 = 5 days ahead. The same weekday gives 0,
		// which is today.
		return formatOffsetDate((number.intValue() - currWeek + 7) % 7, format);
	}
	
	/**
	 * 将“号”统一为“日”，“月份”统一为“月”
	 */
	private static String normalizeDateText(String dateString) {
		dateString = dateString.replace("号", "日");
		dateString = dateString.replace("月份", "月");
		return dateString;
	}
	
	/**
	 * Starts from today's year, month and day, so any part missing from the text keeps today's
	 * value. For lunar input, the DateValue from getTodayLunar is reused and overwritten.
	 */
	private static Object parseDateParts(boolean isLunar, int year, String dateString) {
		dateString = normalizeDateText(dateString);
		
		int nYear = 0, nMonth = 0, nDay = 0;
		boolean isLeapMonth = false;
		Calendar calendar = Calendar.getInstance();
		DateValue dateVal = null;
		if (isLunar) {//阴历
			dateVal = LunarSolarConverter.getTodayLunar();
			nYear = year == -1 ? dateVal.year : year;
			nMonth = dateVal.month;
			nDay = dateVal.day;
			isLeapMonth = dateVal.isLeapMonth;
		} else {//公历
			nYear = year == -1 ? calendar.get(Calendar.YEAR) : year;
			nMonth = calendar.get(Calendar.MONTH) + 1;
			nDay = calendar.get(Calendar.DATE);
		}
		
		String strDate = dateString;
		String[] tempStrs = null;
		// Text before "年" is discarded here; the year comes only from the separate extractYear
		// argument.
		tempStrs = strDate.split("年");
		if (tempStrs != null && Utils.StringContains(strDate, "年")) {
			if (tempStrs.length > 1)
				strDate = tempStrs[1];
		}
		// Month names: 正=1, 腊=12, 冬=11. "这个" keeps the current month, and "下个"/"上个" shift by one
		// with year rollover, for example December plus "下个" gives January of the next year.
		// Otherwise the text is parsed as a number, and a negative result keeps the current month.
		tempStrs = strDate.split("月");
		if (tempStrs != null && Utils.StringContains(strDate, "月")) {
			if (tempStrs[0].contains("正")) {
				nMonth = 1;
			} else if (tempStrs[0].contains("腊")) {
				nMonth = 12;
			} else if (tempStrs[0].contains("冬")) {
				nMonth = 11;
			} else if (tempStrs[0].contains("这个")) {//不用
			} else if (tempStrs[0].contains("下个")){//下个
				nMonth += 1;
				if (nMonth > 12) {
					nMonth = 1;
					nYear += 1;
				}
			} else if (tempStrs[0].contains("上个")) {//上个
				nMonth -= 1;
				if (nMonth < 1) {
					nMonth = 12;
					nYear -= 1;
				}
			} else {
				int tmpMonth = NumberHelper.transCnNumericToInt(tempStrs[0]);
				if (tmpMonth >= 0) {
					nMonth = tmpMonth;
				}
			}
			if (tempStrs.length > 1)
				strDate = tempStrs[1];
		}
		
		int tryIntToParse = 0;
		// Day text with "初" is passed whole to transCnNumericToInt; a negative result keeps
		// today's day.
		if (strDate.contains("初")) {
			tryIntToParse = NumberHelper.transCnNumericToInt(strDate);
			if (tryIntToParse >= 0) {
				nDay = tryIntToParse;
			}
		} else {
			// With "日", only the text before it is the day; without it, the whole remainder is
			// tried as the day.
			tempStrs = strDate.split("日");
			if (tempStrs != null && Utils.StringContains(strDate, "日")) {
				tryIntToParse = NumberHelper.transCnNumericToInt(tempStrs[0]);
				if (tryIntToParse >= 0) {
					nDay = tryIntToParse;
				}
				if (tempStrs.length > 1) {
					strDate = tempStrs[1];
				}
			}  else {
				tryIntToParse = NumberHelper.transCnNumericToInt(strDate);
				if (tryIntToParse >= 0) {
					nDay = tryIntToParse;
				}
			}
		}
		// Today's leap flag applies only when the parsed year and month are still today's; "闰" in
		// the text can then set it for the parsed month.
		if (isLunar) {
			// Today's leap flag holds only for today's month; the "闰" check uses the parsed month.
			if (nYear != dateVal.year || nMonth != dateVal.month) {
				isLeapMonth = false;
			}
			if (isLeapMonthMatch(dateString, nYear, nMonth)) {
				isLeapMonth = true;
			}
			dateVal.year = nYear;
			dateVal.month = nMonth;
			dateVal.day = nDay;
			dateVal.isLeapMonth = isLeapMonth;
			return dateVal;
		} else {
			DateFormatHelper solarDate = new DateFormatHelper();
			solarDate.year = nYear;
			solarDate.month = nMonth;
			solarDate.day = nDay;
			return solarDate;
		}
	}
	
	/**
	 * With "年", two-digit years are completed from the current century: with century 20, "18年"
	 * gives 2018 and "75年" gives 1975, while values of 100 or more are kept. Without "年", the text
	 * is an offset from this year, so "1" means next year.
	 */
	private static int parseYearValue(String extractYear) {
		int year = 0;
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		if (Utils.StringContains(extractYear, "年")) {//只有2位数时补全世纪
			int century = thisYear / 100;
			year = NumberHelper.transCnNumericToInt(extractYear);
			if (year < 0) {
				// No number before "年": this year.
				year = thisYear;
			} else if (year < 50) {
				year = century * 100 + year;
			} else if (year >= 50 && year < 100) {
				year = (century - 1) * 100 + year;
			}
		} else {
			year = thisYear + NumberHelper.parseIntNoException(extractYear);
		}
		return year;
	}
	
	private static int parseDatePart(String dateString, int part) {
		int value;
		try {
			switch (part) {
			case SPLIT_YEAR:
				value = NumberHelper.parseIntNoException(dateString.substring(0, 4));
				break;
			case SPLIT_MONTH:
				value = NumberHelper.parseIntNoException(dateString.substring(5, 7));
				break;
			case SPLIT_DAY:
				value = NumberHelper.parseIntNoException(dateString.substring(8, 10));
				break;
			default:
				return 0;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		
		return value;
	}
}
