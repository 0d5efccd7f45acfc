/*
 * Compares and formats epoch-millisecond times in the device's default time zone. Each call builds
 * a new Calendar or SimpleDateFormat, so nothing is shared between threads.
 */
package com.torbedor.iReader.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and compares them (the phone's time zone).
 */
public class DATE {
    /** Whether the two times fall on the same calendar day. */
    public static boolean isSameDayOfMillis(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Both year and day-of-year must match, so two times a minute apart across midnight are
        // different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** e.g. "2026-12-15 08:30:00". */
    public static String getDateYMDHMS(long millis) {
        // HH is the 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
