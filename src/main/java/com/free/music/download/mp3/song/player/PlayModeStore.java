/*
 * Reads the play mode saved under "playMode" in the private config.xml preferences, returning
 * PlayMode.getDefault() when none is stored; a stored name that matches no PlayMode makes valueOf
 * throw.
 */
package com.free.music.download.mp3.song.player;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayModeStore {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("config.xml", Context.MODE_PRIVATE);
    }

    public static PlayMode getPlayMode(Context context) {
        String mode = getPreferences(context).getString("playMode", null);

        if (mode != null) {
            return PlayMode.valueOf(mode);
        }

        return PlayMode.getDefault();
    }

}
