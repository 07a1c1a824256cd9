// Stand-in for ExoMedia's obfuscated audio player (com.devbrackets.android.exomedia.a_2): hands
// everything on to android.media.MediaPlayer and tracks the player state itself so that stop,
// duration and position are only asked of MediaPlayer in states where that is legal.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class a_2 {

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, RELEASED }

    private final Context context;
    private final MediaPlayer player;
    private State state = State.IDLE;
    private com.devbrackets.android.exomedia.a.d preparedListener;
    private com.devbrackets.android.exomedia.a.b completionListener;
    private com.devbrackets.android.exomedia.a.c errorListener;

    public a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            state = State.PREPARED;
            if (preparedListener != null) {
                preparedListener.b();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (state != State.ERROR) {
                state = State.COMPLETED;
            }
            if (completionListener != null) {
                completionListener.a();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = State.ERROR;
            Exception e = new Exception("MediaPlayer error what=" + what + " extra=" + extra);
            return errorListener != null && errorListener.a(e);
        });
    }

    /** Audio stream type, e.g. AudioManager.STREAM_MUSIC. */
    @SuppressWarnings("deprecation")
    public void a(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void a(com.devbrackets.android.exomedia.a.d listener) {
        preparedListener = listener;
    }

    public void a(com.devbrackets.android.exomedia.a.b listener) {
        completionListener = listener;
    }

    public void a(com.devbrackets.android.exomedia.a.c listener) {
        errorListener = listener;
    }

    /** Sets the media source; MediaPlayer's exceptions are passed on. */
    public void a(Uri uri) throws IOException {
        player.setDataSource(context, uri);
        state = State.INITIALIZED;
    }

    /** Starts an asynchronous prepare; the prepared listener fires when done. */
    public void a() {
        player.prepareAsync();
        state = State.PREPARING;
    }

    /** Back to the idle state, ready for a new source. */
    public void b() {
        player.reset();
        state = State.IDLE;
    }

    public boolean c() {
        if (state == State.ERROR || state == State.RELEASED) {
            return false;
        }
        return player.isPlaying();
    }

    public void d() {
        player.start();
        state = State.STARTED;
    }

    public void e() {
        player.pause();
        state = State.PAUSED;
    }

    /** Stops playback; a no-op unless the player is prepared, started, paused or completed. */
    public void f() {
        if (isPrepared()) {
            player.stop();
            state = State.STOPPED;
        }
    }

    public void g() {
        player.release();
        state = State.RELEASED;
    }

    /** Duration in ms, 0 when not prepared. */
    public long h() {
        return isPrepared() ? player.getDuration() : 0;
    }

    /** Position in ms, 0 when not prepared. */
    public long i() {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    /** Seeks to ms; ignored when not prepared. */
    public void a(long ms) {
        if (isPrepared()) {
            player.seekTo((int) ms);
        }
    }

    private boolean isPrepared() {
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED
                || state == State.COMPLETED;
    }
}
