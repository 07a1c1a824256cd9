package com.free.music.download.mp3.song.model;

/**
 * The "headers" object of a Jamendo answer; code 0 means success.
 */
public class Headers {
    public int code;

    public int getCode() {
        return code;
    }
}
