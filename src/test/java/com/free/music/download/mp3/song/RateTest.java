/*
 * Robolectric tests of the rating prompt. Resuming MainActivity starts DialogActivity with
 * RateDialog.ACTION_RATE_DIALOG once RateManager has counted a completed download and the stored
 * "rate_show_next" time allows it. The chosen star and button decide what opens next and what time
 * is stored: -1 after four stars, about two days ahead after three stars, and one day ahead after
 * cancel. shouldShowRateDialog is also checked directly against stored values.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.free.music.download.mp3.song.rate.DialogActivity;
import com.free.music.download.mp3.song.rate.RateDialog;
import com.free.music.download.mp3.song.rate.RateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // The rate code keeps its next-show time in these default preferences under
        // "rate_show_next".
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Resumes MainActivity and returns the root of the rate dialog it opened, or null. */
    private View resumeMain() {
        // After setup, the next recorded start is the dialog request, or nothing when the prompt
        // is not due.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(RateDialog.ACTION_RATE_DIALOG, intent.getAction());
        // The host is built from that intent, and the dialog fragment is found by its
        // "rate_fragment" tag.
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        return ((RateDialog) host.getSupportFragmentManager().findFragmentByTag("rate_fragment")).getView();
    }

    private Intent choose(View rate, int star, int button) {
        // A star is chosen before the button so the button acts on it; a second of idling lets
        // posted work run before the started activity is read.
        rate.findViewById(star).performClick();
        rate.findViewById(button).performClick();
        TestSupport.idle(1000);
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertNextInDays(int days) {
        // The stored time minus now must be within 60000 ms of the days asked for; for 2 that is
        // 172,800,000 ms. Resuming again must then show nothing.
        long wait = prefs.getLong("rate_show_next", 0) - System.currentTimeMillis();
        assertTrue("next in " + wait + " ms", Math.abs(wait - days * DAY) < 60000);
        assertNull(resumeMain());
    }

    @Test
    public void fourStarsFromMainOpenMarketAndNeverAgain() {
        // One completed download is enough for the prompt to show.
        RateManager.increaseCount(RateManager.RateItem.DOWNLOAD_COMPLETED, 1);
        Intent market = choose(resumeMain(), R.id.four, R.id.rate_action);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // -1 is stored, and resuming again shows nothing.
        assertEquals(-1, prefs.getLong("rate_show_next", 0));
        assertNull(resumeMain());
    }

    @Test
    public void lowStarsMailFeedbackForTwoDaysCancelWaitsOneDay() {
        RateManager.increaseCount(RateManager.RateItem.DOWNLOAD_COMPLETED, 1);
        Intent mail = choose(resumeMain(), R.id.three, R.id.rate_action);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertNextInDays(2);

        // The stored time is reset to 0 so the prompt shows again; cancel starts nothing even with
        // five stars.
        prefs.edit().putLong("rate_show_next", 0).commit();
        assertNull(choose(resumeMain(), R.id.five, R.id.rate_cancel));
        assertNextInDays(1);
    }

    @Test
    public void recreatedHostKeepsOneDialogThatStillClosesIt() {
        RateManager.increaseCount(RateManager.RateItem.DOWNLOAD_COMPLETED, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // After recreation the host must hold one dialog fragment, not two, and cancelling it must
        // finish the host.
        DialogActivity host = Robolectric.buildActivity(DialogActivity.class, intent).setup().recreate().get();
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
        choose(host.getSupportFragmentManager().getFragments().get(0).getView(), R.id.five, R.id.rate_cancel);
        assertTrue(host.isFinishing());
    }

    @Test
    public void scheduleNeedsWeightThenFollowsTheStoredTime() {
        // With nothing counted, the dialog is not shown.
        assertFalse(RateDialog.shouldShowRateDialog());
        RateManager.increaseCount(RateManager.RateItem.DOWNLOAD_COMPLETED, 1);
        long now = System.currentTimeMillis();
        // With a count in place, 0 and a past time show the dialog, while -1 and a time one day
        // ahead do not.
        long[] next = {0, -1, now + DAY, now - 1000};
        boolean[] shows = {true, false, false, true};
        for (int i = 0; i < next.length; i++) {
            prefs.edit().putLong("rate_show_next", next[i]).commit();
            assertEquals("next " + next[i], shows[i], RateDialog.shouldShowRateDialog());
        }
    }
}
