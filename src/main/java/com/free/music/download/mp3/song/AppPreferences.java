/*
 * Stores small app values in the default shared preferences of the App instance: a long counter
 * under open_count, a long under open_time, and the download list as a JSON string under download,
 * written and read with Gson. Every setter uses apply, so the disk write happens in the background
 * while later reads in the same process already see the new value.
 */
package com.free.music.download.mp3.song;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.free.music.download.mp3.song.model.Track;

import java.util.List;

public class AppPreferences {

    public static long getOpenCount() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getLong("open_count", 0);
    }

    public static void setOpenCount(long time) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putLong("open_count", time).apply();
    }

    public static void setOpenTime(long time) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putLong("open_time", time).apply();
    }

    /**
     * Returns null, not an empty list, when nothing is stored under download, so callers such as
     * the DownloadManager constructor must check for null.
     */
    public static List<Track> getDownloadList() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        if (TextUtils.isEmpty(prefs.getString("download",""))) {
            return null;
        }
        return new com.google.gson.Gson().fromJson(prefs.getString("download", ""), new com.google.gson.reflect.TypeToken<List<Track>>() {
        }.getType());
    }

    public static void setDownloadList(List<Track> tracks) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .edit().putString("download", new com.google.gson.Gson().toJson(tracks)).apply();
    }
}
