/*
 * Static wrappers over android.util.Log: log writes at info level, d at debug level and e at error
 * level, each passing the tag and message unchanged.
 */
package com.free.music.download.mp3.song.util;

import android.util.Log;

public class Logger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
