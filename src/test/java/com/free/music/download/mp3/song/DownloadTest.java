package com.free.music.download.mp3.song;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.player.PlayerActivity;
import com.free.music.download.mp3.song.rate.RateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only name and the download URL are set; id stays unset, and the number becomes part of the
     * URL path.
     */
    private static Track track(String id) {
        Track t = new Track();
        t.name = "Song " + id;
        t.audiodownload = "http://127.0.0.1:" + TestSupport.server().port() + "/download/" + id + ".mp3";
        return t;
    }

    /**
     * A null action opens the search page; "download_page" makes MainActivity switch to the
     * downloads page.
     */
    private static MainActivity main(String action) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).setAction(action)).setup().get();
    }

    /**
     * Finds the page fragment by class among the activity's fragments and returns its list; it
     * fails with the class in the message when none matches.
     */
    private static RecyclerView list(MainActivity main, Class<?> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.rv);
            }
        }
        throw new AssertionError(page);
    }

    @Test
    public void searchRowDownloadFetchesFileWithNotification() throws Exception {
        RecyclerView rv = list(main(null), SearchFragment.class);
        TestSupport.waitFor(() -> rv.getChildCount() > 0);
        View icon = rv.getChildAt(0).findViewById(R.id.download_iv);
        // The download icon carries its row's Track as its tag, so the test can follow the same
        // object the app updates.
        Track track = (Track) icon.getTag();
        icon.performClick();

        assertEquals("Downloading……", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_channel_id), n.getChannelId());
        // The tap intent is saved now because the notification is gone once the download ends, as
        // checked below.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        TestSupport.waitFor(() -> track.downloadStats == 2);
        assertEquals(100, track.progress);
        // The saved file is named name, underscore, id, plus ".mp3", inside the manager's download
        // directory, and must match the stub bytes exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/jamendo/audio.mp3")), Files.readAllBytes(
                new File(DownloadManager.getInstance().getDownloadDir(), track.name + "_" + track.id + ".mp3").toPath()));
        // One completed download gives a weight of 1 here; the 404 test expects 0.
        assertEquals(1, RateManager.RateItem.DOWNLOAD_COMPLETED.getWeight());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The notification's tap opens MainActivity on page 1, the downloads page.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void downloadsPageShowsProgressPlaysLocalFileAndDeletes() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // The provider records every data source the media player is given, so the test can see
        // which file is played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 100);
        });
        RecyclerView rv = list(main("download_page"), DownloadFragment.class);
        Track track = track("1002");
        DownloadManager.getInstance().startDownload(track);
        // Waits until the single row shows "100%" in its progress text.
        TestSupport.waitFor(() -> rv.getChildCount() == 1 && "100%".equals(
                ((TextView) rv.getChildAt(0).findViewById(R.id.item_progress)).getText().toString()));

        rv.getChildAt(0).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        // A tap on a finished row starts the player with is_local set to true.
        assertTrue(player.getBooleanExtra("is_local", false));

        ShadowChoreographer.setPaused(true); // frames must not move the clock on by themselves
        View delete = rv.getChildAt(0).findViewById(R.id.item_delete);
        delete.performClick();
        TestSupport.idle(50); // the explosion starts on the next frame
        TestSupport.idle(49);
        // After 99 ms of clock the icon is shrinking and the track is still listed; one more
        // millisecond removes it from the manager and from the saved list.
        assertTrue(delete.getScaleX() < 1); // exploding
        assertEquals(1, DownloadManager.getInstance().getTracks().size());
        TestSupport.idle(1);
        assertTrue(DownloadManager.getInstance().getTracks().isEmpty());
        assertTrue(AppPreferences.getDownloadList().isEmpty());
        TestSupport.waitFor(() -> rv.getChildCount() == 0);

        // the player opened by the tap plays the downloaded file, still there
        TestSupport.bindablePlaybackService();
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        TestSupport.waitFor(() -> !played.isEmpty());
        // The player plays the local file at location plus fileName, not a URL.
        assertEquals(DataSource.toDataSource(new File(track.location, track.fileName).getAbsolutePath()), played.get(0));
    }

    @Test
    public void http404FailsAndBothStatesPersistForANewManager() throws Exception {
        Track missing = track("9999");
        Track done = track("1003");
        DownloadManager.getInstance().startDownload(missing);
        TestSupport.waitFor(() -> missing.downloadStats == 3);
        assertEquals(3, AppPreferences.getDownloadList().get(0).downloadStats);
        // A failed download leaves no partial file behind.
        assertFalse(new File(missing.location, missing.fileName).exists());
        assertEquals(0, RateManager.RateItem.DOWNLOAD_COMPLETED.getWeight());
        DownloadManager.getInstance().startDownload(done);
        TestSupport.waitFor(() -> done.downloadStats == 2);

        // After the simulated restart the manager is built again and reads the saved list, keeping
        // the order in which the downloads started.
        TestSupport.freshProcess();
        List<Track> read = DownloadManager.getInstance().getTracks();
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            Track before = i == 0 ? missing : done;
            assertEquals(before.name, read.get(i).name);
            assertEquals(before.downloadStats, read.get(i).downloadStats);
            // The paths are compared as File objects built from location and fileName, both before
            // and after the reload.
            assertEquals(new File(before.location, before.fileName), new File(read.get(i).location, read.get(i).fileName));
        }
    }
}
