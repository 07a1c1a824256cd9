/*
 * Formats durations and timestamps for display and computes a time a given number of days ahead.
 */
package com.free.music.download.mp3.song.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Seconds as m:ss, e.g. 185 gives "3:05".
     */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDurationMs(int millis) {
        // Integer division drops the leftover milliseconds: 185999 becomes 185 seconds, which
        // formats as "3:05".
        return formatSeconds(millis / 1000);
    }

    public static String formatTimestamp(long millis) {
        // A new formatter is built on each call, so no formatter instance is shared between
        // threads. It uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static long daysFromNowMillis(int days) {
        // DAY_MILLIS is a long, so the product is computed in long: 30 days gives 2,592,000,000
        // ms, which is more than an int can hold.
        return System.currentTimeMillis() + days * DAY_MILLIS;
    }
}
