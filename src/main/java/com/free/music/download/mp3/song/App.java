/*
 * Keeps the running Application in a static field once onCreate has run, so code without a Context
 * can still reach one, and offers a static main-looper Handler for delayed work. Start-up creates
 * the notification channel first, then initialises the remote config manager.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: a process-wide Context, a main-thread handler, and the start-up work (the
 * notification channel and the remote config).
 */
public class App extends Application {
    /**
     * Null until onCreate has run; after that it is set once per process.
     */
    private static App instance;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static App getInstance() {
        return instance;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from API 26; older releases post notifications without
        // one, so the step is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id),
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        RemoteConfigManager.getInstance().init(this);
    }
}
