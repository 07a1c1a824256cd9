package com.free.music.download.mp3.song.start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.free.music.download.mp3.song.MainActivity;
import com.free.music.download.mp3.song.R;
import com.free.music.download.mp3.song.SplashActivity;
import com.free.music.download.mp3.song.player.PlaybackService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jamendo.JamendoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the Jamendo stand-in on a free local port, then the app under Robolectric from
 * its launcher (App, SplashActivity, MainActivity) until the main screen shows the first search
 * results; prints those rows and saves a screenshot to target/start-screen.png.
 */
public class Start {

    public static void main(String[] args) {
        // Port 0 lets the operating system choose a free port; baseUrl reports the one actually
        // bound.
        JamendoServer server = JamendoServer.start(0);
        // The property is set before JUnitCore starts the Robolectric run, so the app sees it from
        // its first request.
        System.setProperty("jamendo.base.url", server.baseUrl());
        System.out.println("Jamendo stand-in at " + server.baseUrl());
        Result result = new JUnitCore().run(Run.class);
        // The server is stopped before the failures are printed and before System.exit, which
        // would otherwise end the process with the server still open.
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The device's part: the media it can play, and the playback service to bind to.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 100));
            app.registerActivityLifecycleCallbacks(new ServiceHost(app));

            // This is the manifest's launcher intent, so the run begins the way a tap on the icon
            // would.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Robolectric.buildActivity(SplashActivity.class, launch).setup();
            System.out.println("Splash shown");
            // Advances the looper clock by 2.5 s so that delayed work posted by the splash screen
            // runs; Robolectric only records the next activity it starts, and the activity is
            // built explicitly below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            Intent next = shadowOf(app).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("Main screen shown");

            RecyclerView rv = main.findViewById(R.id.rv);
            View empty = main.findViewById(R.id.empty_tv);
            // The deadline is 20 s of wall-clock time. The loop stops once rows appear, the empty
            // view becomes visible, or the time runs out, and in that last case zero rows are
            // printed.
            long end = System.currentTimeMillis() + 20000;
            while (rv.getChildCount() == 0 && empty.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // Covers arrive from Picasso's threads.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("Rows shown: " + rv.getChildCount());
            // Only rows that are attached as children of the RecyclerView are printed, which can
            // be fewer than the rows in the results.
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                System.out.println("  " + text(row, R.id.title_tv) + " | " + text(row, R.id.artist_tv)
                        + " | " + text(row, R.id.duration_tv));
            }
            View screen = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw
            // render real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target directory must already
            // exist or FileOutputStream throws.
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }

        private static String text(View row, int id) {
            return ((TextView) row.findViewById(id)).getText().toString();
        }
    }

    /**
     * The system's part for PlaybackService: binds get the current service; once it has stopped
     * itself and its last client has unbound, it is destroyed and the next bind gets a new one.
     */
    static class ServiceHost implements Application.ActivityLifecycleCallbacks {
        private final Application app;
        /**
         * Package-private so that the current instance can be read from outside; it is replaced
         * each time a new service is built.
         */
        PlaybackService service;

        ServiceHost(Application app) {
            this.app = app;
            // As on a device: unbinding does not report a disconnection.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
            bindable();
        }

        private void bindable() {
            // setupService creates the service and runs its onCreate; the binder it returns is
            // then given to every later bind of that component.
            service = Robolectric.setupService(PlaybackService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, PlaybackService.class), service.onBind(null));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // A screen unbinds after this callback, within its own onDestroy.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Both conditions must hold, as on a device: a service that stopped itself but
                // still has a client, or one that has not stopped, stays alive.
                if (shadowOf(service).isStoppedBySelf() && shadowOf(app).getBoundServiceConnections().isEmpty()) {
                    // The old instance receives onDestroy before a new one is built, so the next
                    // screen that binds gets a fresh service.
                    service.onDestroy();
                    bindable();
                }
            });
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }
    }
}
