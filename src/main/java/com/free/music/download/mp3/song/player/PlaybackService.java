/*
 * Runs music playback in an Android Service that wraps a MusicPlayer, forwards each
 * PlayerController call to it and listens to its events. Every track or play-state event rebuilds
 * a foreground notification whose custom small and large views carry buttons that send action
 * intents back to onStartCommand. Play-state changes also request or give up audio focus, through
 * AudioFocusRequest on Android O and later and the stream-based calls before that; losing focus
 * pauses playback. In-process clients bind through LocalBinder to reach the service itself, and an
 * EventBus subscription pauses playback when an interstitial show event arrives. onCreate must run
 * first because it creates the player, the AudioManager and the audio attributes that the other
 * methods use.
 */
package com.free.music.download.mp3.song.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.AudioAttributesCompat;
import android.widget.RemoteViews;

import com.free.music.download.mp3.song.MainActivity;
import com.free.music.download.mp3.song.R;
import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.model.PlayList;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.util.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackService extends Service implements PlayerController, PlayerController.PlayerListener {

    /**
     * Built on first use by getFocusRequest and then reused, so the request and the abandon on
     * Android O and later pass the same object.
     */
    AudioFocusRequest audioFocusRequest;
    private MusicPlayer musicPlayer;

    private final Binder binder = new LocalBinder();

    private AudioManager audioManager;

    private AudioAttributesCompat audioAttributes;

    /**
     * Set when focus is granted or regained and cleared when focus is given up.
     */
    private boolean hasAudioFocus = false;

    /**
     * True only after startForeground has succeeded, so stopForeground is called only when the
     * service is in the foreground.
     */
    private boolean isForeground;
    private RemoteViews smallRemoteViews, largeRemoteViews;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.d("PlaybackService", "onAudioFocusChange: focusChange:" + focusChange);
            // Only full gain and full loss are handled; transient losses and ducking requests fall
            // through and leave playback as it is.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // Another app holds the focus now, so playback pauses.
                    if (isPlaying()) {
                        pause();
                    }
                    handleAudioFocus(false);
                    break;
            }
        }
    };

    /**
     * A true argument requests focus; false clears the flag and abandons focus even when it was
     * not held.
     */
    private void handleAudioFocus(boolean focus) {
        if (focus) {
            requestAudioFocus();
        } else {
            if (hasAudioFocus) {
                hasAudioFocus = false;
            }
            abandonAudioFocus();
        }
    }

    private void requestAudioFocus() {
          // Request audio focus for playback
        int result = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ?
                requestFocusWithRequest() :
                audioManager.requestAudioFocus(audioFocusListener,
                        // Use the music stream
                        // Request permanent focus
                        audioAttributes.getLegacyStreamType(),
                        AudioManager.AUDIOFOCUS_GAIN );
        // On a grant the GAIN case of the listener is called directly as well. A denial only logs,
        // and playback is not stopped here.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus=true;
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        } else {
            Logger.e("PlaybackService", "Playback not started: Audio focus request denied");
        }
    }

    private void abandonAudioFocus() {
        // Abandon audio focus when playback complete
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            abandonFocusWithRequest();
        } else {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }


    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    private AudioFocusRequest getFocusRequest() {
      if(audioFocusRequest==null){
          // The unwrap cast needs audioAttributes to be set already, which onCreate does.
          audioFocusRequest=new AudioFocusRequest
                  .Builder(AudioManager.AUDIOFOCUS_GAIN)
                  .setAudioAttributes((AudioAttributes) audioAttributes.unwrap())
                  .setOnAudioFocusChangeListener(audioFocusListener)
                  .build();
      }
      return audioFocusRequest;
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    private int requestFocusWithRequest() {
        return audioManager.requestAudioFocus(getFocusRequest());
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.O)
    private void abandonFocusWithRequest() {
         audioManager.abandonAudioFocusRequest(getFocusRequest());
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Registering this service as the player's listener is what routes track and state events
        // into the notification and audio-focus code.
        musicPlayer = new MusicPlayer(this);
        musicPlayer.addListener(this);
        audioManager= (AudioManager) getSystemService(AUDIO_SERVICE);
        audioAttributes = new AudioAttributesCompat.Builder()
                .setUsage(AudioAttributesCompat.USAGE_MEDIA).setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .build();
        // Enables onEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY service can be restarted with a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();
            // These action strings match the ones createActionIntent attaches to the notification
            // buttons; the toggle chooses pause or resume from the current state.
            if ("com.free.music.download.mp3.song.ACTION.PLAY_TOGGLE".equals(action)) {
                if (isPlaying()) {
                    pause();
                } else {
                    resume();
                }
            } else if ("com.free.music.download.mp3.song.ACTION.PLAY_NEXT".equals(action)) {
                playNext();
            } else if ("com.free.music.download.mp3.song.ACTION.PLAY_LAST".equals(action)) {
                playPrevious();
            } else if ("com.free.music.download.mp3.song.ACTION.STOP_SERVICE".equals(action)) {
                // Teardown order: pause, release the player, leave the foreground and remove the
                // notification, detach this listener, then stop the service.
                if (isPlaying()) {
                    pause();
                }
                musicPlayer.release();
                if (isForeground) {
                    stopForeground(true);
                    isForeground = false;
                }
                removeListener(this);
                stopSelf();
            }
        }
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean stopService(Intent name) {
        // Does the same cleanup as the STOP_SERVICE action, but without pausing first.
        musicPlayer.release();
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        removeListener(this);
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // Releases the player before the base teardown and the EventBus unregister.
        releaseResources();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean resume() {
        return musicPlayer.play();
    }

    @Override
    public boolean play(PlayList playList, int startPosition) {
        return musicPlayer.playAt(playList, startPosition);
    }

    @Override
    public boolean playPrevious() {
        return musicPlayer.playPrevious();
    }

    @Override
    public boolean playNext() {
        return musicPlayer.playNext();
    }

    @Override
    public boolean pause() {
        return musicPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        // Returns false instead of throwing when no player has been created.
        return musicPlayer == null ? false : musicPlayer.isPlaying();
    }

    @Override
    public int getPosition() {
        return musicPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return musicPlayer.getDuration();
    }

    @Override
    public Track getCurrentTrack() {
        return musicPlayer.getCurrentSong();
    }

    @Override
    public boolean seekTo(int position) {
        return musicPlayer.seekTo(position);
    }

    @Override
    public void addListener(PlayerListener listener) {
        musicPlayer.addListener(listener);
    }

    @Override
    public void removeListener(PlayerListener listener) {
        musicPlayer.removeListener(listener);
    }

    /**
     * Releases the player and runs the base Service teardown; onDestroy calls this first.
     */
    public void releaseResources() {
        musicPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onTrackChanged(@Nullable Track song) {
        showNotification();
    }

    @Override
    public void onTrackPrepared(@Nullable Track song) {
        showNotification();
    }

    @Override
    public void onTrackUpdated(@Nullable Track song) {
        showNotification();
    }

    /**
     * Redraws the notification, then requests focus when playback starts and gives it up when
     * playback stops.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        showNotification();
        if (isPlaying) {
            handleAudioFocus(true);
        } else {
            handleAudioFocus(false);
        }
    }

    private void showNotification() {
        // Tapping the notification opens MainActivity, and swiping it away sends STOP_SERVICE
        // through the delete intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0,
                new Intent(this, MainActivity.class),
                0);

        Notification notification = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setDeleteIntent(createActionIntent("com.free.music.download.mp3.song.ACTION.STOP_SERVICE"))
                .setCustomContentView(getSmallRemoteViews())
                .setCustomBigContentView(getLargeRemoteViews())
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .build();
        try {
            // Each call posts under the same id 1, so it replaces the earlier notification instead
            // of adding one.
            startForeground(1, notification);
            isForeground = true;
        } catch (Throwable ignored) {
        }
    }


    /**
     * The views and their click intents are created once, but the text, toggle icon and album art
     * are refreshed on every call.
     */
    private RemoteViews getSmallRemoteViews() {
        if (smallRemoteViews == null) {
            smallRemoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_music_player_small);
            setupRemoteViewClicks(smallRemoteViews);
        }
        updateRemoteViews(smallRemoteViews);
        return smallRemoteViews;
    }

    private RemoteViews getLargeRemoteViews() {
        if (largeRemoteViews == null) {
            largeRemoteViews = new RemoteViews(getPackageName(), R.layout.remote_view_music_player);
            setupRemoteViewClicks(largeRemoteViews);
        }
        updateRemoteViews(largeRemoteViews);
        return largeRemoteViews;
    }


    private void setupRemoteViewClicks(RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close);
        remoteViews.setImageViewResource(R.id.image_view_play_last, R.drawable.icon_up);
        remoteViews.setImageViewResource(R.id.image_view_play_next, R.drawable.icon_down);

        remoteViews.setOnClickPendingIntent(R.id.button_close, createActionIntent("com.free.music.download.mp3.song.ACTION.STOP_SERVICE"));
        remoteViews.setOnClickPendingIntent(R.id.button_play_last, createActionIntent("com.free.music.download.mp3.song.ACTION.PLAY_LAST"));
        remoteViews.setOnClickPendingIntent(R.id.button_play_next, createActionIntent("com.free.music.download.mp3.song.ACTION.PLAY_NEXT"));
        remoteViews.setOnClickPendingIntent(R.id.button_play_toggle, createActionIntent("com.free.music.download.mp3.song.ACTION.PLAY_TOGGLE"));
    }

    private void updateRemoteViews(RemoteViews views) {
        Track currentSong = musicPlayer.getCurrentSong();
        // Without a current track, the previous name and artist text stay and the album shows
        // the placeholder.
        if (currentSong != null) {
            views.setTextViewText(R.id.text_view_name, currentSong.name);
            views.setTextViewText(R.id.text_view_artist, currentSong.artist_name);
        }

        // Shows the pause icon while playing and the play icon otherwise.
        views.setImageViewResource(R.id.image_view_play_toggle, isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play);
        // Picasso loads the 50x50 centre-cropped art asynchronously, so the bitmap is applied to
        // these views when the load completes rather than before this method returns. A null
        // bitmap falls back to the launcher icon.
        Picasso.with(this).load(currentSong == null ? null : currentSong.image).resize(50,50).centerCrop().error(R.drawable.icon_default).placeholder(R.drawable.icon_default).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap == null) {
                    views.setImageViewResource(R.id.image_view_album, R.mipmap.ic_launcher);
                } else {
                    views.setImageViewBitmap(R.id.image_view_album, bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }


    /**
     * Every action uses request code 0, but the intents differ by action, so each action gets its
     * own PendingIntent; FLAG_UPDATE_CURRENT updates an existing one rather than creating a
     * duplicate.
     */
    private PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(this, PlaybackService.class).setAction(action);
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Lets a bound in-process client call this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    /**
     * Runs on the main thread and only pauses; playback is not resumed after the interstitial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdManager.InterstitialShowEvent event) {
        if(musicPlayer.isPlaying()){
            musicPlayer.pause();
        }
    }
}
