/*
 * Playback control surface that PlaybackService offers to PlayerActivity. It has queries for
 * track, position, duration and state, and commands that each return a boolean. It also registers
 * PlayerListener callbacks for track, play state and loading changes.
 */
package com.free.music.download.mp3.song.player;

import android.support.annotation.Nullable;

import com.free.music.download.mp3.song.model.PlayList;
import com.free.music.download.mp3.song.model.Track;

public interface PlayerController {
    Track getCurrentTrack();

    int getPosition();

    int getDuration();

    boolean isPlaying();

    boolean play(PlayList playList, int start);

    boolean pause();

    boolean resume();

    boolean playNext();

    boolean playPrevious();

    boolean seekTo(int position);

    void addListener(PlayerListener l);

    void removeListener(PlayerListener l);

    interface PlayerListener {
        void onTrackChanged(@Nullable Track track);

        void onPlayStateChanged(boolean isPlaying);

        void onTrackPrepared(@Nullable Track track);

        void onLoadingChanged(boolean isLoading);

        void onTrackUpdated(@Nullable Track track);
    }

}
