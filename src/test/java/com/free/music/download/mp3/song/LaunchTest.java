/*
 * Robolectric tests of app start-up. The launcher intent must resolve to SplashActivity, which
 * starts MainActivity about two seconds after setup and then finishes. While stopped it holds back
 * until it returns, once closed it starts nothing, and when the static MainActivity.isActive flag
 * is already set it goes on without waiting. Each test calls TestSupport.freshProcess before
 * fetching the application.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves the package's launch intent through the package manager, so a launcher entry that
     * points at another activity fails here before any timing is measured; setup() then takes the
     * splash through its lifecycle up to resumed.
     */
    private ActivityController<SplashActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup();
    }

    @Test
    public void splashOpensMainAfterAboutTwoSecondsAndFinishes() {
        // The channel lookup that follows needs the application's own start-up to have registered
        // a channel under the id held in the string resource.
        assertTrue(app instanceof App);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.notification_channel_id)));

        // The start time is read before launch(), so the measured wait includes the activity's
        // setup.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = launch().get();
        // Peeks without consuming and advances in 10 ms steps; the 5000 ms cap ends the loop if
        // the splash never moves on.
        while (shadowOf(app).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - start < 5000) {
            TestSupport.idle(10);
        }
        long waited = SystemClock.uptimeMillis() - start;
        // The window is 1900 to 2500 ms, so a start at 2000 ms passes and one at 1500 or 3000 ms
        // fails.
        assertTrue("opened after " + waited + " ms", waited >= 1900 && waited <= 2500);
        assertEquals(1f, splash.logoIv.getAlpha(), 0.01f);
        // Unlike the peek above, this consumes the recorded start, so the null check below sees
        // only starts made after it.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A further second of idling must not produce a second start.
        TestSupport.idle(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hiddenSplashWaitsForItsReturnAndClosedSplashOpensNothing() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> hidden = Robolectric.buildActivity(SplashActivity.class, launch);
        // Posted before setup, so it fires 500 ms into the splash's wait and stops the activity
        // before the delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> hidden.pause().stop(), 500);
        hidden.setup();
        // 3000 ms is past the usual delay, yet nothing may start while the splash is stopped.
        TestSupport.idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Coming back to the foreground starts MainActivity at once, with no further idling.
        hidden.restart().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class, launch);
        // Back press and full teardown both happen 500 ms in, before the delay would end.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            closed.get().onBackPressed();
            closed.pause().stop().destroy();
        }, 500);
        closed.setup();
        TestSupport.idle(3000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashGoesStraightOnWhenMainIsActive() {
        // Set before launch; the start is checked straight after setup, without idling.
        MainActivity.isActive = true;
        SplashActivity splash = launch().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
