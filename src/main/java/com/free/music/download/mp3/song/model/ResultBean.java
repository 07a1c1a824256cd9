/*
 * Holds a list of Track results and a Headers object, both null until assigned.
 */
package com.free.music.download.mp3.song.model;

import com.free.music.download.mp3.song.RefreshEvent;

import java.util.ArrayList;

public class ResultBean extends RefreshEvent {

    public ArrayList<Track> results;

    public Headers headers;

}
