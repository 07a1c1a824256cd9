/*
 * Pins TimeUtils' results for seconds, milliseconds, timestamps and days ahead to fixed expected
 * values.
 */
package com.free.music.download.mp3.song.util;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeUtilsTest {
    @Test
    public void formats() {
        assertEquals("0:00", TimeUtils.formatSeconds(0));
        assertEquals("0:59", TimeUtils.formatSeconds(59));
        assertEquals("3:05", TimeUtils.formatSeconds(185));
        // Minutes don't wrap into hours, so 3700 s is 61:40.
        assertEquals("61:40", TimeUtils.formatSeconds(3700));
        // 61999 ms shows 1:01, so the spare milliseconds are dropped.
        assertEquals("1:01", TimeUtils.formatDurationMs(61999));
        TimeZone zone = TimeZone.getDefault();
        // The expected text holds only in UTC, and the finally block restores the old zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2009-02-13 23:31:30", TimeUtils.formatTimestamp(1234567890000L));
        } finally {
            TimeZone.setDefault(zone);
        }
        long now = System.currentTimeMillis();
        // What remains is the gap between the two clock reads.
        long later = TimeUtils.daysFromNowMillis(30) - now - 30L * 24 * 60 * 60 * 1000;
        assertTrue(later >= 0 && later < 1000);
    }
}
