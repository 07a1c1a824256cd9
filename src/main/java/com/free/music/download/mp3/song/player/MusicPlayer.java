/*
 * Couples an exomedia player object with a PlayList and reports state to registered
 * PlayerListeners. play() resumes after a pause, or else loads the list's current track: from its
 * downloaded file when that file exists, and otherwise from its audio URI. playAt, playPrevious
 * and playNext move the list's index first and then call play(). The constructor registers this
 * object with the player under three library interfaces; their overrides b() and a() report that
 * playback started and pick the following track. The paused flag links pause() to play().
 */
package com.free.music.download.mp3.song.player;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.free.music.download.mp3.song.model.PlayList;
import com.free.music.download.mp3.song.player.PlayerController.PlayerListener;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPlayer implements com.devbrackets.android.exomedia.a.b, com.devbrackets.android.exomedia.a.c,
        com.devbrackets.android.exomedia.a.d {

    /**
     * Set in the constructor and cleared only by release(); isPlaying() and release() are the
     * methods that check it for null.
     */
    private com.devbrackets.android.exomedia.a_2 mediaPlayer;

    private PlayList playList;

    /**
     * Listeners are called synchronously in registration order, and the list does not reject
     * duplicates, so a listener added twice hears every event twice.
     */
    private List<PlayerListener> listeners = new ArrayList<>(2);
    /**
     * True only after a successful pause(); play() then resumes instead of reloading the current
     * track and clears it, and any explicit track change clears it.
     */
    private boolean paused = false;

    public MusicPlayer(Context context) {
        mediaPlayer = new com.devbrackets.android.exomedia.a_2(context);

        playList = new PlayList();
        mediaPlayer.a(AudioManager.STREAM_MUSIC);
        // Each cast picks a different overload of the player's a(...), registering this object
        // under every library interface it implements.
        mediaPlayer.a((com.devbrackets.android.exomedia.a.d) this);
        mediaPlayer.a((com.devbrackets.android.exomedia.a.b) this);
        mediaPlayer.a((com.devbrackets.android.exomedia.a.c) this);
    }

    public void setPlayList(PlayList playList) {
        // Null is replaced by an empty list so later calls never need a null check.
        this.playList = (playList == null) ? new PlayList() : playList;
    }

    /**
     * Returns true when it resumed or started loading, and false when prepare() fails, there is no
     * current track, or a player call throws. Listeners get onLoadingChanged(true) here and
     * onLoadingChanged(false) later from b().
     */
    public boolean play() {
        if (paused) {
            paused = false;
            mediaPlayer.d();
            notifyPlayStateChanged(true);
            return true;
        }

        if (playList.prepare()) {

            Track song = playList.getCurrentSong();

            if (song == null) {
                return false;
            }
            try {
                mediaPlayer.f();
                mediaPlayer.b();
                // a finished download plays from the local file when it still exists
                if (song.downloadStats == 2 && !TextUtils.isEmpty(song.location)) {
                    File file = new File(song.location, song.fileName);
                    if (file.exists()) {
                        mediaPlayer.a(Uri.parse(file.getAbsolutePath()));
                    } else {
                        mediaPlayer.a(Uri.parse(song.audio));
                    }

                } else {
                    mediaPlayer.a(Uri.parse(song.audio));
                }
                notifyPreparing(true);
                mediaPlayer.a();
                return true;
            } catch (Throwable e) {
                Log.e("Player", "play: ", e);
                notifyPlayStateChanged(false);
            }
        }

        return false;
    }

    /**
     * Rejects a null list or a position outside 0 to size minus 1, so with 3 songs position 3
     * returns false. The index is set before the list is installed, so play() loads that track
     * instead of resuming.
     */
    public boolean playAt(PlayList playList, int position) {
        if (playList == null || (position < 0 || position >= playList.getNumOfSongs())) {
            return false;
        }

        paused = false;
        playList.setPlayingIndex(position);

        setPlayList(playList);

        return play();
    }

    public boolean playPrevious() {
        paused = false;

        if (playList.hasLast()) {
            Track song = playList.last();
            play();
            notifySongChanged(song);
            return true;
        }

        return false;
    }

    public boolean playNext() {
        paused = false;

        // Asks hasNext with false, whereas the end-of-track handler a() asks with true.
        if (playList.hasNext(false)) {
            Track song = playList.next();
            play();
            notifyNextSong(song);
            return true;
        }

        return false;
    }

    public boolean pause() {
        // Acts only when the same check isPlaying() uses is true; otherwise nothing changes and no
        // listener is notified.
        if (mediaPlayer.c()) {
            mediaPlayer.e();
            paused = true;
            notifyPlayStateChanged(false);
            return true;
        }

        return false;
    }

    public boolean isPlaying() {
        if (mediaPlayer == null) {
            return false;
        }

        return mediaPlayer.c();
    }

    public int getCurrentPosition() {
        return (int) mediaPlayer.i();
    }

    public int getDuration() {
        return (int) mediaPlayer.h();
    }

    @Nullable
    public Track getCurrentSong() {
        return playList.getCurrentSong();
    }

    /**
     * Returns false for an empty list or no current track. A target at or past the track's
     * realduration, which b() records, does not seek but runs a() to move on: with realduration
     * 180000, seekTo(180000) calls a() while seekTo(179999) seeks.
     */
    public boolean seekTo(int msec) {
        if (playList.getSongs().isEmpty()) {
            return false;
        }

        Track song = playList.getCurrentSong();

        if (song != null) {
            if (song.realduration <= msec) {
                a();
            } else {
                mediaPlayer.a((long) msec);
            }
            return true;
        }
        return false;
    }

    public void release() {
        // After release the list is empty, so play, step and seek calls return false; a second
        // release does nothing. Position, duration and pause need a player: isPlaying() is false.
        if (mediaPlayer == null) {
            return;
        }
        playList = new PlayList();
        paused = false;
        mediaPlayer.f();
        mediaPlayer.b();
        mediaPlayer.g();
        mediaPlayer = null;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    private void notifyPlayStateChanged(boolean started) {
        for (PlayerListener listener : listeners) {
            listener.onPlayStateChanged(started);
        }
    }

    private void notifySongChanged(Track song) {
        for (PlayerListener listener : listeners) {
            listener.onTrackChanged(song);
        }
    }

    private void notifyNextSong(Track song) {
        for (PlayerListener listener : listeners) {
            listener.onTrackChanged(song);
        }
    }

    /**
     * Receives null from a() when nothing follows.
     */
    private void notifyTrackAdvanced(Track song) {
        for (PlayerListener listener : listeners) {
            listener.onTrackUpdated(song);
        }
    }

    private void notifyPreparing(boolean preparing) {
        for (PlayerListener listener : listeners) {
            listener.onLoadingChanged(preparing);
        }
    }

    /**
     * Ends the loading state, makes the same player call as the resume path in play(), reports
     * playing, and stores the player's h() value as the current track's realduration, the end
     * bound that seekTo checks.
     */
    @Override
    public void b() {
        notifyPreparing(false);
        mediaPlayer.d();
        notifyPlayStateChanged(true);
        if (playList.getCurrentSong() != null) {
            playList.getCurrentSong().realduration = (int) mediaPlayer.h();
        }
    }

    /**
     * Chooses what follows a track: in LIST mode at the last index nothing plays and listeners get
     * onTrackUpdated(null); in SINGLE mode play() runs for the current track; otherwise the next
     * track plays when hasNext(true) allows. With 4 songs in LIST mode at index 3, nothing plays.
     * seekTo also calls it.
     */
    @Override
    public void a() {
        if (playList == null) {
            return;
        }

        Track song = null;

        if (playList.getPlayMode() == PlayMode.LIST && playList.getPlayingIndex() == playList.getNumOfSongs() - 1) {
            // last song of a list: nothing more to play
        } else if (playList.getPlayMode() == PlayMode.SINGLE) {
            song = playList.getCurrentSong();
            play();
        } else if (playList.hasNext(true)) {
            song = playList.next();
            play();
        }

        notifyTrackAdvanced(song);
    }

    @Override
    public boolean a(Exception e) {
        Logger.log("Player", "onError: e:" + e);
        return false;
    }
}
