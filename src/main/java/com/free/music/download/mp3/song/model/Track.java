/*
 * Holds one track's catalogue data as public fields, plus mutable per-item state (download status,
 * sound flag, progress, location, file name). PlaybackService reads name, artist_name and image
 * from it to fill the notification.
 */
package com.free.music.download.mp3.song.model;

import com.free.music.download.mp3.song.RefreshEvent;

import java.io.Serializable;

public class Track extends RefreshEvent implements Serializable {

    public String id;
    public String name;
    public int position;
    public String releasedate;
    public String album_name;
    public String album_id;
    public String album_image;
    public String license_ccurl;
    public String artist_id;
    public String artist_idstr;
    public String artist_name;
    public int duration;
    public String shorturl;
    public String shareurl;
    public String audio;
    public String audiodownload;
    public int realduration;
    public String prourl;
    public String image;
    /**
     * Only these two fields have explicit starting values (0 and true); all others stay null, 0 or
     * false until set.
     */
    public int downloadStats = 0;
    public boolean isSound = true;
    public int progress;
    public String location;
    public String fileName;
}
