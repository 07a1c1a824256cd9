package com.free.music.download.mp3.song;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.free.music.download.mp3.song.ads.AdLoader;
import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.player.PlaybackService;
import com.free.music.download.mp3.song.rate.RateDialog;
import com.free.music.download.mp3.song.rate.RateManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import jamendo.JamendoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the Jamendo stand-in, the media the device can play, the
 * playback service binding, and a fresh start of the app's process-wide state for each test.
 */
public final class TestSupport {
    private static JamendoServer server;

    /**
     * Starts the Jamendo stand-in once and points the app's base URL at it.
     */
    public static JamendoServer server() {
        if (server == null) {
            server = JamendoServer.start(0);
            System.setProperty("jamendo.base.url", server.baseUrl());
        }
        return server;
    }

    /**
     * Robolectric keeps static fields from one test to the next in the same JVM; a new process
     * would start with none of them.
     */
    public static void freshProcess() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : new Class<?>[]{DownloadManager.class, AdManager.class, AdLoader.class,
                RemoteConfigManager.class, FirebaseRemoteConfig.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        setStatic(RateDialog.class, "prefs", prefs);
        setStatic(RateDialog.class, "shown", false);
        setStatic(RateManager.class, "preferences", prefs);
        RateManager.RateItem.DOWNLOAD_COMPLETED.setWeight(0);
        MainActivity.isActive = false;
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
    }

    /**
     * Makes bindService hand out this PlaybackService, as the system would.
     */
    public static PlaybackService bindablePlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService service = Robolectric.setupService(PlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(null));
        // As on a device: unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return service;
    }

    /**
     * Runs the main looper, letting the clock and other threads move on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
