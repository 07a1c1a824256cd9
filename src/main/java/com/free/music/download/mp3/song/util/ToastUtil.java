/*
 * Shows a short toast through the application context held by App, so callers need no Context; it
 * depends on App.onCreate having already run.
 */
package com.free.music.download.mp3.song.util;

import android.widget.Toast;

import com.free.music.download.mp3.song.App;

public class ToastUtil {
    public static void showToast(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
