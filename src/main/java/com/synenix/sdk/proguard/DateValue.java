/*
 * Holds a date with a leap-month flag. formatDate pads to a four-digit year and two-digit month
 * and day, and leaves out isLeapMonth.
 */
package com.synenix.sdk.proguard;

import java.util.Locale;

public class DateValue {
    public int year;  // 年份
    public int month; // 月份
    public int day;   // 日
    public boolean isLeapMonth; // 是否闰月

    public DateValue() {

    }

    /**
     * 格式化成日期，依赖于Locale
     */
    public String formatDate() {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    }

}
