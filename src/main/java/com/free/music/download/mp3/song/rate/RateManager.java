/*
 * Keeps a persisted weight per RateItem in the default shared preferences and sums them to decide
 * whether the rating prompt may show. Each constant loads its weight once when the enum
 * initializes, and setWeight updates both the field and the stored value.
 */
package com.free.music.download.mp3.song.rate;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.free.music.download.mp3.song.App;
import com.free.music.download.mp3.song.util.Logger;

public class RateManager {
    private static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    public enum RateItem {
        DOWNLOAD_COMPLETED("key_download_completed");

        private String key;
        private int weight;

        public String getKey() {
            return key;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
            preferences.edit().putInt(key, weight).apply();
        }

        RateItem(String key) {
            this.key = key;
            weight = preferences.getInt(key, 0);
        }
    }

    public static int getTotalWeight() {
        int sum = 0;
        for (RateItem item : RateItem.values()) {
            Logger.log("RateManager", "getWeightSum: " + item.getKey() + " : " + item.getWeight());
            sum += item.getWeight();
        }
        return sum;
    }

    public static boolean canShowRate() {
        // A single completed download counted with increaseCount(DOWNLOAD_COMPLETED, 1) lifts the
        // total from 0 to 1 and allows the prompt.
        return getTotalWeight() >= 1;
    }

    public static void setItemWeight(RateItem item, int weight) {
        item.setWeight(weight);
    }

    public static void increaseCount(RateItem item, int count) {
        item.setWeight(item.getWeight() + count);
    }
}
