package com.ks.myutils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts use the device's default locale and time zone.
 */
public class DateUtils {
    private static final String DATE_DISPLAY_PATTERN = "dd MMM yyyy";
    private static final String TIME_DISPLAY_PATTERN = "hh:mm a";

    /**
     * The day of the given time, e.g. "05 Mar 2024"; the time of day is left out.
     */
    public static String getDateDisplayFormat(long timeInMs) {
        return new SimpleDateFormat(DATE_DISPLAY_PATTERN, Locale.getDefault()).format(new Date(timeInMs));
    }

    /**
     * Parses a text made by getDateDisplayFormat back to the start (00:00:00.000) of that day, so
     * every time of one day gives the same value. A text that cannot be parsed (or null) gives the
     * start of today instead of an exception.
     */
    public static long getDateTimeInMs_d_m_y(String date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_DISPLAY_PATTERN, Locale.getDefault()).parse(date.trim()));
            } catch (ParseException e) {
                DebugUtils.log(e);
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * A time of day as 12-hour text, e.g. (14, 5) gives "02:05 PM".
     */
    public static String getTimeInDisplayFormat(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat(TIME_DISPLAY_PATTERN, Locale.getDefault()).format(calendar.getTime());
    }
}
