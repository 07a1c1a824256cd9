/*
 * Pairs a player view, which is handed its presenter and receives binding, play mode and track
 * updates, with a presenter that can only be destroyed.
 */
package com.free.music.download.mp3.song.player;

import android.support.annotation.Nullable;

import com.free.music.download.mp3.song.model.Track;

interface PlayerContract {
    interface PlayerView extends Attachable<Presenter> {

        void onServiceBound(PlaybackService s);

        void onPlayModeChanged(PlayMode playMode);

        void showTrack(@Nullable Track playTrack);

        void onServiceUnbound();

    }

    interface Presenter extends Destroyable {

    }
}
