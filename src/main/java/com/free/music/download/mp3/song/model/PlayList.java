package com.free.music.download.mp3.song.model;

import com.free.music.download.mp3.song.player.PlayMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The tracks handed to the player and the index playing. Previous and next follow the play mode:
 * SHUFFLE picks at random, every other mode steps and wraps; on a completion LIST stops after the
 * last track.
 */
public class PlayList {
    public List<Track> songs = new ArrayList<>();
    public int playingIndex = -1;
    private PlayMode playMode = PlayMode.getDefault();
    private final Random random = new Random();

    /**
     * True when there is something to play; an unset index starts at the first track.
     */
    public boolean prepare() {
        if (songs.isEmpty()) {
            return false;
        }
        if (playingIndex < 0 || playingIndex >= songs.size()) {
            playingIndex = 0;
        }
        return true;
    }

    public Track getCurrentSong() {
        return playingIndex >= 0 && playingIndex < songs.size() ? songs.get(playingIndex) : null;
    }

    public int getNumOfSongs() {
        return songs.size();
    }

    public List<Track> getSongs() {
        return songs;
    }

    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
    }

    public int getPlayingIndex() {
        return playingIndex;
    }

    public boolean hasLast() {
        return !songs.isEmpty();
    }

    public Track last() {
        return step(-1);
    }

    public boolean hasNext(boolean fromCompletion) {
        if (songs.isEmpty()) {
            return false;
        }
        return !(fromCompletion && playMode == PlayMode.LIST && playingIndex >= songs.size() - 1);
    }

    public Track next() {
        return step(1);
    }

    private Track step(int direction) {
        if (playMode == PlayMode.SHUFFLE) {
            playingIndex = random.nextInt(songs.size());
        } else {
            playingIndex = (playingIndex + direction + songs.size()) % songs.size();
        }
        return songs.get(playingIndex);
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }
}
