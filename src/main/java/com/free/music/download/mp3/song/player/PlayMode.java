/*
 * Names four play modes; getDefault always returns LOOP.
 */
package com.free.music.download.mp3.song.player;

public enum PlayMode {
    SINGLE,
    LOOP,
    LIST,
    SHUFFLE;

    public static PlayMode getDefault() {
        return LOOP;
    }
}
