/*
 * Reads number text into ints or digit strings. transCnNumericToInt is the core parser, and the
 * other public helpers build on it or on digitValue, falling back to the input, "" or -1 when
 * nothing is found. digitValue maps ASCII digits and Chinese digit characters to 0..9, and hasUnit
 * decides whether text is read with place units or digit by digit.
 */
package com.synenix.common;

/**
 * Reads numbers written in Arabic or Chinese digits.
 */
public class NumberHelper {
	/**
	 * The two tables are parallel: the character at index i has value CN_DIGIT_VALUES[i], so 两 at
	 * index 4 gives 2; keep them the same length.
	 */
	private static final String CN_DIGITS = "零〇一二两三四五六七八九";
	private static final int[] CN_DIGIT_VALUES = {0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9};
	private static final String CN_UNITS = "十百千万";

	/**
	 * Surrounding whitespace is trimmed; null, non-numeric and out-of-int-range text all give 0,
	 * which cannot be told apart from a real 0.
	 */
	public static int parseIntNoException(String s) {
		if (s == null)
			return 0;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The value of a digit character, -1 for any other character.
	 */
	private static int digitValue(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		int index = CN_DIGITS.indexOf(c);
		return index < 0 ? -1 : CN_DIGIT_VALUES[index];
	}

	private static boolean hasUnit(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (CN_UNITS.indexOf(s.charAt(i)) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * The number written in s: 十二 = 12, 一百零五 = 105, 二零一五 = 2015. Characters that are
	 * neither digits nor units are skipped; -1 when s holds no number.
	 */
	public static int transCnNumericToInt(String s) {
		if (Utils.StringIsEmpty(s))
			return -1;
		// Without units the digits form a plain positional number, so 二零一五 ends with current 2015
		// and only current is returned.
		boolean units = hasUnit(s);
		boolean found = false;
		long total = 0, section = 0, current = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int digit = digitValue(c);
			if (digit >= 0) {
				current = current * 10 + digit;
				found = true;
				continue;
			}
			switch (c) {
			case '十':
				// A 十 with no digit before it counts as one ten: 十二 gives section 10, then current
				// 2, so 12.
				section += (current == 0 ? 1 : current) * 10;
				break;
			case '百':
				section += current * 100;
				break;
			case '千':
				section += current * 1000;
				break;
			case '万':
				// 万 multiplies everything gathered so far: 三万五千 gives total 30000, then section
				// 5000, returning 35000.
				total = (total + section + current) * 10000;
				section = 0;
				break;
			default:
				// Other characters change nothing, so 五个 still reads as 5.
				continue;
			}
			// After a unit the pending digits are consumed so they are not added again at the end;
			// in 一百零五, 零 then leaves current 0 until 五 makes it 5, giving 105.
			current = 0;
			found = true;
		}
		if (!found)
			return -1;
		return (int) (units ? total + section + current : current);
	}

	public static String transCnNumericToIntString(String s, boolean keepText) {
		int value = transCnNumericToInt(s);
		if (value < 0)
			return keepText ? s : "";
		return Integer.toString(value);
	}

	/**
	 * Without a unit character, each Chinese digit becomes its Arabic digit, as in a phone number;
	 * with one, s is returned unchanged.
	 */
	public static String getArabicStringIfNoUnit(String s) {
		if (Utils.StringIsEmpty(s) || hasUnit(s))
			return s;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int digit = digitValue(s.charAt(i));
			if (digit >= 0)
				sb.append(digit);
			else
				sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * 三点五 = "3.5"; the digits after 点 read in place. s unchanged when it holds no number.
	 */
	public static String getFloatString(String s) {
		if (Utils.StringIsEmpty(s))
			return s;
		// Splits once on the first 点 or ASCII dot; 三点一四 gives whole 3 and fraction 14, so "3.14".
		String[] parts = s.split("点|\\.", 2);
		int whole = transCnNumericToInt(parts[0]);
		if (whole < 0)
			return s;
		StringBuilder fraction = new StringBuilder();
		if (parts.length > 1) {
			// The fraction is read digit by digit with no units, so 三点十 keeps no fraction digits
			// and returns "3".
			for (int i = 0; i < parts[1].length(); i++) {
				int digit = digitValue(parts[1].charAt(i));
				if (digit >= 0)
					fraction.append(digit);
			}
		}
		if (fraction.length() == 0)
			return Integer.toString(whole);
		return whole + "." + fraction;
	}
}
