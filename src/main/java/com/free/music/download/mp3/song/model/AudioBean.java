/*
 * Holds one song's fields and derives display values from them: whole seconds from the millisecond
 * duration, a dashed release date, a download URL with a client_id query appended, and an artist
 * name that is never null.
 */
package com.free.music.download.mp3.song.model;

import android.text.TextUtils;

import com.free.music.download.mp3.song.RefreshEvent;
import com.free.music.download.mp3.song.api.ApiKeys;

import java.io.Serializable;

public class AudioBean extends RefreshEvent implements Serializable {
    public String artwork_url;//歌曲图片
    public String stream_url;//mp3下载链接
    public String title;// 歌曲名称
    public String last_modified;//发布时间

    private int duration;// 歌曲时长 单位毫秒
    private String permalink;//歌手名字

    public int getDuration() {
        // Integer division truncates, so 215900 ms gives 215.
        return duration / 1000;//返回 s 单位
    }

    /**
     * 发布时间只显示精确到天 yyyy-mm-dd
     */
    public String getReleaseDate() {
        // Needs a non-null value of at least 10 characters, else it throws; "2015/03/12 10:00:00"
        // becomes "2015-03-12".
        return last_modified.substring(0, 10).replace("/", "-");
    }

    public String getDownloadurl() {
        return stream_url + "?client_id=" + ApiKeys.clientSecret;
    }

    public String getArtist() {
        return TextUtils.isEmpty(permalink) ? "" : permalink;
    }
}
