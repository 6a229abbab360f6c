/*
 * Static helpers that format the current time, optionally shifted, using a fresh SimpleDateFormat
 * on each call. Because no formatter is shared, SimpleDateFormat, which is not thread-safe, can be
 * used from any thread.
 */
package com.fendabex.notification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date-time text in the "yyyy-MM-dd HH:mm:ss" pattern that the refresh check parses, in the
 * device's default time zone and locale (the same ones that check parses with).
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Private, so the class is only used through its static methods.
     */
    private DateUtils() {
    }

    /**
     * The time now, e.g. "2024-03-05 14:07:09".
     */
    public static String currentDateTime() {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date());
    }

    /**
     * The time now moved by amount units of the Calendar field, e.g. (Calendar.MINUTE, 1) gives
     * one minute from now. Nothing is stored, so later calls to currentDateTime are unaffected.
     */
    public static String adjustTime(int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        // A negative amount moves back in time. Calendar carries into larger fields, so adding 30
        // minutes at 23:45 gives 00:15 on the next day.
        calendar.add(calendarField, amount);
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(calendar.getTime());
    }
}
