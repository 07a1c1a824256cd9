/*
 * Robolectric tests of interstitial timing and of the ad waterfall. Each test starts from a fresh
 * process and listens on the default event bus for InterstitialShowEvent, counting each one in
 * seen. The first test drives splash, main and player screens and checks the count after each
 * step. The second test checks, through a listener, that the default placements each end in a
 * close, and that a banner comes from AdMob once its id is set. tearDown puts back the static unit
 * ids, which would otherwise carry over into later tests.
 */
package com.free.music.download.mp3.song;

import android.app.Application;
import android.content.Intent;

import com.free.music.download.mp3.song.ad.interstitial.BaseAdLoader;
import com.free.music.download.mp3.song.ads.AdManager;
import com.free.music.download.mp3.song.ads.banner.AdMobBanner;
import com.free.music.download.mp3.song.ads.banner.BannerAd;
import com.free.music.download.mp3.song.model.Track;
import com.free.music.download.mp3.song.player.PlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The ids are read when the test instance is created, before any test changes them, so
     * tearDown can restore them.
     */
    private final String[] ids = {AdManager.admobOpenUnit, AdManager.admobBackUnit,
            AdManager.admobPlayUnit, AdManager.admobBannerUnit};
    private Application app;
    private final List<Object> seen = new ArrayList<>();

    @Subscribe
    public void onShown(AdManager.InterstitialShowEvent event) {
        seen.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // Registration is needed for onShown to receive events; without it seen stays empty and
        // every count check fails.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        AdManager.admobOpenUnit = ids[0];
        AdManager.admobBackUnit = ids[1];
        AdManager.admobPlayUnit = ids[2];
        AdManager.admobBannerUnit = ids[3];
    }

    @Test
    public void splashLoadsMainShowsAndLoadsWhatThePlayerShows() throws Exception {
        // AdMob ids as remote config caches them; the Facebook placements stay placeholders.
        AdManager.admobOpenUnit = "ca-app-pub-1/1";
        AdManager.admobBackUnit = "ca-app-pub-1/2";
        AdManager.admobPlayUnit = "ca-app-pub-1/3";
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // By the time the splash screen has started the next activity, the ad manager is no longer
        // idle, so an interstitial request was made during the splash.
        assertFalse(AdManager.getInstance().isInterstitialIdle());

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestSupport.idle(100);
        // Setting up the main screen adds exactly one show event.
        assertEquals(1, seen.size());

        TestSupport.bindablePlaybackService();
        Track track = new Track();
        track.id = "1001";
        track.name = "Rain on the Tin Roof";
        track.audio = "http://127.0.0.1:" + TestSupport.server().port() + "/audio/1001.mp3";
        ArrayList<Track> list = new ArrayList<>();
        list.add(track);
        PlayerActivity.start(main, list, 0, false);
        Intent play = shadowOf(app).getNextStartedActivity();
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        TestSupport.idle(100);
        // Opening the player adds a second show event.
        assertEquals(2, seen.size());
        player.pause().stop().destroy();
        TestSupport.idle(100);
        // Pausing, stopping and destroying the player adds a third, after which the manager
        // reports idle.
        assertEquals(3, seen.size());
        assertTrue(AdManager.getInstance().isInterstitialIdle());
        AdManager.getInstance().showBackInterstitial();
        TestSupport.idle(100);
        // The count stays at 3, so this call to showBackInterstitial shows nothing more.
        assertEquals(3, seen.size());
    }

    @Test
    public void waterfallMovesOnAfterAFailureAndWrapsAfterTheLast() {
        // An array element lets the anonymous listener change the count, which a local int
        // captured by the class could not.
        final int[] closed = {0};
        AdManager.InterstitialListener listener = new AdManager.InterstitialListener() {
            public void onInterstitialClosed() {
                closed[0]++;
            }

            public void onInterstitialLoaded(BaseAdLoader interstitial) {
            }
        };
        AdManager.admobBannerUnit = "ca-app-pub-1/4";
        AdManager ads = AdManager.getInstance();
        // Each round waits 1 s of looper time and expects one more close; the second round checks
        // that the waterfall starts again after it has ended once.
        for (int i = 1; i <= 2; i++) {
            ads.loadOpenInterstitial(app, listener);
            TestSupport.idle(1000);
            assertEquals(i, closed[0]);
        }
        assertTrue(ads.isInterstitialIdle());

        final List<BannerAd> banners = new ArrayList<>();
        // The method reference collects each banner delivered; exactly one is expected, and it
        // must be the AdMob one.
        ads.loadBannerAd(app, banners::add);
        TestSupport.idle(100);
        assertEquals(1, banners.size());
        assertTrue(banners.get(0) instanceof AdMobBanner);
    }
}
