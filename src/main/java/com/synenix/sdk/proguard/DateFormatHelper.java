/*
 * Formats year, month and day with a SimpleDateFormat pattern in the default locale. month is
 * 1-based, so month 3 is set as Calendar month 2. Time-of-day fields keep the current time, since
 * only the date is set.
 */
package com.synenix.sdk.proguard;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFormatHelper {
    public int year;
    public int month;
    public int day;

    public DateFormatHelper() {

    }

    public String formatWith(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }
}
