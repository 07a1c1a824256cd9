/*
 * Robolectric tests of playback. PlayerActivity is opened through PlayerActivity.start with tracks
 * from a synchronous "lantern" search. The PlaybackService comes from TestSupport, and what plays
 * is checked by comparing the latest ShadowMediaPlayer data source with a track's audio path.
 * Notification buttons are exercised by inflating the last foreground notification's big view and
 * handing the intent its click sends to onStartCommand. The last two tests drive PlayList and
 * MusicPlayer directly to check stepping by play mode and completion.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.api.ApiKeys;
import com.free.music.download.mp3.song.api.ServiceFactory;
import com.free.music.download.mp3.song.api.TrackService;
import com.free.music.download.mp3.song.model.PlayList;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.player.MusicPlayer;
import com.free.music.download.mp3.song.player.PlayMode;
import com.free.music.download.mp3.song.player.PlaybackService;
import com.free.music.download.mp3.song.player.PlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels, which the comparison between the cover and its
 * blurred copy depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    private Application app;
    /**
     * Replaced by the create listener each time a media player is made, so it always holds the
     * shadow of the newest player.
     */
    private ShadowMediaPlayer media;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // Registered for each test, before anything can create a player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    }

    /** 1001, 1002 and 1006 from the stand-in. */
    private static ArrayList<Track> lanterns() throws Exception {
        // execute() runs the call on the test thread, so the list is complete before the caller
        // goes on.
        return ServiceFactory.createService(TrackService.class)
                .searchTracks(ApiKeys.clientId, 20, "lantern", 0).execute().body().results;
    }

    /**
     * The started intent is taken from the application and used to build the activity, so the
     * screen gets exactly the extras start puts in.
     */
    private PlayerActivity open(ArrayList<Track> list, int index, boolean local) {
        PlayerActivity.start(app, list, index, local);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void assertPlays(PlaybackService service, String path) throws Exception {
        // Waits until the service reports playing before reading the data source, so the source
        // compared is the one now playing; toDataSource builds it the same way for the parsed
        // path.
        TestSupport.waitFor(service::isPlaying);
        assertEquals(DataSource.toDataSource(app, Uri.parse(path)), media.getDataSource());
    }

    /** ButterKnife's listeners take one click per main-looper turn. */
    private static void click(View view) {
        view.performClick();
        TestSupport.idle(0);
    }

    private static int[] pixels(Bitmap bitmap) {
        // The array holds one int per pixel, e.g. 10000 for a 100 by 100 bitmap; a stride equal to
        // the width fills it row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playerPlaysTheChosenTrackAndItsButtonsWork() throws Exception {
        PlaybackService service = TestSupport.bindablePlaybackService();
        ArrayList<Track> list = lanterns();
        // Index 2 is the third result, the track whose title is checked below.
        PlayerActivity player = open(list, 2, false);
        View root = player.getWindow().getDecorView();
        assertPlays(service, list.get(2).audio);
        assertEquals("Slow Lantern Dance", text(root, R.id.text_view_name));
        assertEquals(list.get(2).artist_name, text(root, R.id.text_view_artist));
        // The track's length is shown as 0:30, and the seek and completion figures below rely on
        // that 30 seconds.
        TestSupport.waitFor(() -> "0:30".equals(text(root, R.id.text_view_duration)));
        ImageView background = player.findViewById(R.id.track_detail_image_container);
        TestSupport.waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) background.getDrawable()).getBitmap();
        Bitmap cover = ((BitmapDrawable) ((ImageView) player.findViewById(R.id.track_image)).getDrawable()).getBitmap();
        // The blurred background matches the cover at one point but differs over the whole bitmap,
        // which shows it is an altered copy of the cover.
        assertEquals(cover.getPixel(5, 5), blurred.getPixel(5, 5));
        assertFalse(Arrays.equals(pixels(cover), pixels(blurred)));

        View toggle = player.findViewById(R.id.button_play_toggle);
        click(toggle);
        assertFalse(service.isPlaying());
        click(toggle);
        assertTrue(service.isPlaying());

        // In the default LOOP mode, next from the last index wraps to index 0, and previous from 0
        // wraps back to 2.
        click(player.findViewById(R.id.button_play_next));
        assertPlays(service, list.get(0).audio);
        assertEquals(list.get(0).name, text(root, R.id.text_view_name));
        click(player.findViewById(R.id.button_play_last));
        assertPlays(service, list.get(2).audio);

        SeekBar bar = player.findViewById(R.id.seek_bar);
        // setProgress alone does not seek; the listener's stop-tracking call applies it as a drag
        // release would. Half of the 30 s track is 15000 ms, with 100 ms allowed either way.
        bar.setProgress(bar.getMax() / 2);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.idle(0);
        assertEquals(15000, service.getPosition(), 100);

        click(player.findViewById(R.id.button_share));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Share starts a chooser, and the send intent it wraps carries the track's shareurl as its
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(list.get(2).shareurl, send.getStringExtra(Intent.EXTRA_TEXT));

        click(player.findViewById(R.id.download_iv));
        // The toast text must match exactly, including both ellipsis characters.
        assertEquals("Downloading……", ShadowToast.getTextOfLatestToast());
        // The clicked track is the first queued in the shared DownloadManager, matched by id.
        Track download = DownloadManager.getInstance().getTracks().get(0);
        assertEquals(list.get(2).id, download.id);
        // Waits until downloadStats is 2, the same value the local-file test sets on a downloaded
        // track.
        TestSupport.waitFor(() -> download.downloadStats == 2);
    }

    @Test
    public void localTrackPlaysItsFileAndDoesNotStep() throws Exception {
        PlaybackService service = TestSupport.bindablePlaybackService();
        ArrayList<Track> list = lanterns();
        Track track = list.get(0);
        // Creates an empty file named after the track in the download directory so the local path
        // exists.
        File file = new File(DownloadManager.getInstance().getDownloadDir(), track.name + ".mp3");
        file.createNewFile();
        // Marks the track as downloaded to that file: status 2, location the directory and
        // fileName the file's name.
        track.downloadStats = 2;
        track.location = file.getParent();
        track.fileName = file.getName();
        // With local set to true, the service plays the file's absolute path instead of the
        // track's audio URL.
        PlayerActivity player = open(list, 0, true);
        assertPlays(service, file.getAbsolutePath());

        // Next on a local list shows the toast as it stands and keeps the same track playing.
        click(player.findViewById(R.id.button_play_next));
        assertEquals("Downloading Video not use", ShadowToast.getTextOfLatestToast());
        assertTrue(service.isPlaying());
        assertEquals(track.id, service.getCurrentTrack().id);
    }

    /** Clicks a button of the notification's views and delivers the intent it sends to the service. */
    private void click(PlaybackService service, int button) {
        // Clearing first makes the next started service the intent sent by this click rather than
        // an older one; it is then delivered with flags 0 and start id 1.
        shadowOf(app).clearStartedServices();
        lastNotificationView(service).findViewById(button).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    private View lastNotificationView(PlaybackService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applying the RemoteViews inflates a new view tree on each call, so every call reflects
        // the latest foreground notification.
        return notification.bigContentView.apply(app, null);
    }

    @Test
    public void notificationShowsTheTrackAndItsActionsDriveThePlayer() throws Exception {
        PlaybackService service = TestSupport.bindablePlaybackService();
        ArrayList<Track> list = lanterns();
        open(list, 0, false);
        TestSupport.waitFor(service::isPlaying);
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Starting playback requested audio focus and nothing has been abandoned yet; pausing
        // below must abandon it.
        assertNotNull(audio.getLastAudioFocusRequest());
        assertNull(audio.getLastAbandonedAudioFocusRequest());
        assertEquals(list.get(0).name, text(lastNotificationView(service), R.id.text_view_name));

        click(service, R.id.button_play_toggle);
        assertFalse(service.isPlaying());
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());
        ImageView state = lastNotificationView(service).findViewById(R.id.image_view_play_toggle);
        // The toggle's image must have been created from the play icon once playback is paused.
        assertEquals(R.drawable.icon_play, shadowOf(state.getDrawable()).getCreatedFromResId());
        click(service, R.id.button_play_toggle);
        assertTrue(service.isPlaying());

        // From index 0, next moves to 1 and previous goes back to 0.
        click(service, R.id.button_play_next);
        assertPlays(service, list.get(1).audio);
        assertEquals(list.get(1).name, text(lastNotificationView(service), R.id.text_view_name));
        click(service, R.id.button_play_last);
        assertPlays(service, list.get(0).audio);

        // Posting the interstitial event on the default bus must pause playback; the inner event
        // class is created on the AdManager instance.
        EventBus.getDefault().post(AdManager.getInstance().new InterstitialShowEvent());
        assertFalse(service.isPlaying());
        click(service, R.id.button_play_toggle);
        // After resuming, the listener of the newest focus request is told of a permanent loss and
        // must pause.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());

        click(service, R.id.button_play_toggle);
        assertTrue(service.isPlaying());
        // Close stops playback and takes the service out of the foreground.
        click(service, R.id.button_close);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void afterCloseTheServiceStopsAndTheNextPlayerScreenPlays() throws Exception {
        PlaybackService service = TestSupport.bindablePlaybackService();
        ArrayList<Track> list = lanterns();
        PlayerActivity.start(app, list, 0, false);
        // The controller is kept so the screen can be torn down after the service stops.
        ActivityController<PlayerActivity> first =
                Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestSupport.waitFor(service::isPlaying);
        click(service, R.id.button_close);
        // Close must also make the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Toggling on the still-open screen must not start playback again once the service has
        // stopped.
        click(first.get().findViewById(R.id.button_play_toggle));
        assertFalse(service.isPlaying());

        // The system's part: the stopped service goes with its last client, the next bind gets a new one.
        first.pause().stop().destroy();
        service.onDestroy();
        PlaybackService fresh = TestSupport.bindablePlaybackService();
        open(list, 1, false);
        // The second screen, opened at index 1, plays on the new service instance.
        assertPlays(fresh, list.get(1).audio);
    }

    @Test
    public void seekBeforeTheServiceConnectsIsLeftAlone() throws Exception {
        PlaybackService service = TestSupport.bindablePlaybackService();
        PlayerActivity.start(app, lanterns(), 0, false);
        // Only create() runs, so the seek bar is released before the screen is started; the test
        // passes if that call does not throw and playback still starts.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        SeekBar bar = player.findViewById(R.id.seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.waitFor(service::isPlaying);
    }

    @Test
    public void playListStepsByPlayMode() {
        PlayList list = new PlayList();
        // An empty list cannot prepare and has no next track.
        assertFalse(list.prepare());
        assertFalse(list.hasNext(false));
        list.songs.addAll(Arrays.asList(new Track(), new Track(), new Track()));
        // Preparing three songs sets the index to 0 and the mode to LOOP.
        assertTrue(list.prepare());
        assertEquals(0, list.getPlayingIndex());
        assertEquals(PlayMode.LOOP, list.getPlayMode());
        // last() from index 0 returns the final song and moves the index to 2, so next() then
        // wraps to 0.
        assertSame(list.songs.get(2), list.last());
        assertTrue(list.hasNext(true));
        assertSame(list.songs.get(0), list.next());

        // In LIST mode at index 2, hasNext(true) is false and hasNext(false) is true, yet next()
        // still returns index 0.
        list.setPlayMode(PlayMode.LIST);
        list.setPlayingIndex(2);
        assertFalse(list.hasNext(true));
        assertTrue(list.hasNext(false));
        assertSame(list.songs.get(0), list.next());

        // Sixty shuffle steps must reach all three indexes at least once.
        list.setPlayMode(PlayMode.SHUFFLE);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            list.next();
            seen.add(list.getPlayingIndex());
        }
        assertEquals(3, seen.size());
    }

    private void complete(MusicPlayer player, String expectedPath) throws Exception {
        // Idling 30000 ms, the track's length, lets the shadow player reach its end and complete;
        // the next track is then awaited and its data source checked.
        TestSupport.idle(30000);
        TestSupport.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource(app, Uri.parse(expectedPath)), media.getDataSource());
    }

    @Test
    public void musicPlayerCompletionFollowsTheModeAndSeekPastTheEndCompletes() throws Exception {
        MusicPlayer player = new MusicPlayer(app);
        // Seeking before any track is loaded returns false.
        assertFalse(player.seekTo(1000));
        PlayList list = new PlayList();
        list.songs.addAll(lanterns());
        assertTrue(player.playAt(list, 0));
        TestSupport.waitFor(player::isPlaying);

        player.pause();
        player.play();   // a resumed track still moves on when it ends
        // In LOOP mode, completing index 0 moves to index 1.
        complete(player, list.songs.get(1).audio);

        list.setPlayMode(PlayMode.SINGLE);
        // In SINGLE mode, completion plays index 1 again.
        complete(player, list.songs.get(1).audio);
        assertEquals(1, list.getPlayingIndex());

        // A seek inside the track succeeds, and the position reads 12000 after one looper turn.
        assertTrue(player.seekTo(12000));
        TestSupport.idle(0);
        assertEquals(12000, player.getCurrentPosition());
        list.setPlayMode(PlayMode.LOOP);
        player.seekTo(30000);   // at the end: completes
        // The index is already 2 straight after the seek to the end, before any idling.
        assertEquals(2, list.getPlayingIndex());
        TestSupport.waitFor(player::isPlaying);

        // In LIST mode, completing the final index stops playback and leaves the index at 2.
        list.setPlayMode(PlayMode.LIST);
        TestSupport.idle(30000);
        assertFalse(player.isPlaying());
        assertEquals(2, list.getPlayingIndex());
    }
}
