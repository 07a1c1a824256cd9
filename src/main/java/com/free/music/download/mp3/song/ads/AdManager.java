/*
 * Keeps an ordered list of network/id pairs and an index for each ad slot: open, back, play and
 * download interstitials, plus a banner. It loads ads as a waterfall through AdLoader. A load
 * tries the entry at the slot's index; on failure the index advances and the next entry is tried,
 * and after the last failure the index returns to 0 with no further attempt. A loaded interstitial
 * is held in its slot field until the matching show method displays it and clears it. Every shown
 * interstitial posts an InterstitialShowEvent on the default EventBus.
 */
package com.free.music.download.mp3.song.ads;

import android.content.Context;
import android.util.Log;

import com.free.music.download.mp3.song.RefreshEvent;
import com.free.music.download.mp3.song.ads.banner.BannerAd;
import com.free.music.download.mp3.song.ads.banner.BannerAdListener;
import com.free.music.download.mp3.song.ad.interstitial.AdLoadListener;
import com.free.music.download.mp3.song.ad.interstitial.BaseAdLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AdManager {

    private static volatile AdManager instance;

    //FB PlacementID
    public static String fbPlayPlacement = "YOUR_FB_PLAY_PLACEMENT_ID";
    /**
     * These ids are read only in the private constructor, so assigning new values after
     * getInstance() first runs leaves the existing waterfalls unchanged.
     */
    public static String fbDownloadPlacement = "YOUR_FB_DOWNLOAD_PLACEMENT_ID";
    public static String fbOpenPlacement = "YOUR_FB_OPEN_PLACEMENT_ID";
    public static String fbBackPlacement = "YOUR_FB_BACK_PLACEMENT_ID";
    public static String fbBannerPlacement = "YOUR_FB_BANNER_PLACEMENT_ID";

    public static String admobAppId = "YOUR_ADMOB_APP_ID";
    public static String admobOpenUnit = "YOUR_ADMOB_OPEN_UNIT_ID";
    public static String admobBackUnit = "YOUR_ADMOB_BACK_UNIT_ID";
    public static String admobPlayUnit = "YOUR_ADMOB_PLAY_UNIT_ID";
    public static String admobDownloadUnit = "YOUR_ADMOB_DOWNLOAD_UNIT_ID";
    public static String admobBannerUnit = "YOUR_ADMOB_BANNER_UNIT_ID";

    /**
     * Each list and index pair is one waterfall. The index names the next entry to try and is
     * wrapped back to 0 once the last entry fails.
     */
    private ArrayList<AdverWrapper> openAds = new ArrayList<>();
    private int openIndex = 0;

    private ArrayList<AdverWrapper> backAds = new ArrayList<>();
    private int backIndex = 0;

    private ArrayList<AdverWrapper> playAds = new ArrayList<>();
    private int playIndex = 0;

    private ArrayList<AdverWrapper> downloadAds = new ArrayList<>();
    private int downloadIndex = 0;

    private ArrayList<AdverWrapper> bannerAds = new ArrayList<>();
    private int bannerIndex = 0;

    /**
     * One waterfall entry: the platform code and the unit or placement id handed to AdLoader.
     */
    public class AdverWrapper extends RefreshEvent {
        public long platform = 0;
        public String id = null;

        public AdverWrapper(long platform, String id) {
            super();
            this.platform = platform;
            this.id = id;
        }
    }

    public static AdManager getInstance() {
        AdManager ret = instance;
        if (ret == null) {
            synchronized (AdManager.class) {
                ret = instance;
                if (ret == null) {
                    instance = ret = new AdManager();
                }
            }
        }
        return ret;
    }

    // platform 1: AdMob, platform 0: Facebook
    private AdManager() {
        // The open slot has a single AdMob entry, while back, play, download and banner try
        // Facebook first and then AdMob. Example for back: index 0 loads fbBackPlacement; if that
        // fails, index 1 loads admobBackUnit; if that fails too, the index wraps to 0.
        openAds.clear();
        openIndex = 0;
        openAds.add(new AdverWrapper(1L, admobOpenUnit));

        backAds.clear();
        backIndex = 0;
        backAds.add(new AdverWrapper(0L, fbBackPlacement));
        backAds.add(new AdverWrapper(1L, admobBackUnit));

        playAds.clear();
        playIndex = 0;
        playAds.add(new AdverWrapper(0L, fbPlayPlacement));
        playAds.add(new AdverWrapper(1L, admobPlayUnit));

        downloadAds.clear();
        downloadIndex = 0;
        downloadAds.add(new AdverWrapper(0L, fbDownloadPlacement));
        downloadAds.add(new AdverWrapper(1L, admobDownloadUnit));

        bannerAds.clear();
        bannerIndex = 0;
        bannerAds.add(new AdverWrapper(0L, fbBannerPlacement));
        bannerAds.add(new AdverWrapper(1L, admobBannerUnit));

    }


    /**
     * Rewinds every waterfall to its first entry and discards held interstitials without showing
     * them. Banners are not held here, so only bannerIndex is touched for them.
     */
    public void reset() {
        openIndex = 0;
        backIndex = 0;
        bannerIndex = 0;
        playIndex = 0;
        downloadIndex = 0;

        openInterstitial = null;
        playInterstitial = null;
        backInterstitial = null;
        downloadInterstitial = null;
    }

    /**
     * True only when no slot holds a loaded interstitial. A slot field is set on load and cleared
     * on failure, on show or by reset().
     */
    public boolean isInterstitialIdle() {
        return openInterstitial == null && playInterstitial == null
                && backInterstitial == null && downloadInterstitial == null;
    }

    /**
     * Used only by the open slot, which is the one slot that reports load results back to its
     * caller.
     */
    public interface InterstitialListener {
        void onInterstitialClosed();

        void onInterstitialLoaded(BaseAdLoader interstitial);
    }

    public BaseAdLoader openInterstitial;

    /**
     * Unlike the other slots, this one tells the caller about results: onInterstitialLoaded on
     * success, and onInterstitialClosed after each failed entry. With one open entry, a failure
     * reports once and the index wraps to 0.
     */
    public void loadOpenInterstitial(final Context context, final InterstitialListener listener) {
        // Returns without loading when the index is out of range, which also covers an empty list.
        if (openIndex < 0 || openIndex >= openAds.size())
            return;

        AdLoader.getInstance().loadInterstitial(context, openAds.get(openIndex).platform,
                openAds.get(openIndex).id, new AdLoadListener() {
                    @Override
                    public void onAdLoaded(BaseAdLoader loader) {
                        openInterstitial = loader;
                        if (listener != null) {
                            listener.onInterstitialLoaded(loader);
                        }
                    }

                    @Override
                    public void onAdShown(BaseAdLoader loader) {
                        EventBus.getDefault().post(new InterstitialShowEvent());
                    }

                    @Override
                    public void onAdFailed(BaseAdLoader loader, Object error) {
                        openInterstitial = null;
                        if (listener != null) {
                            listener.onInterstitialClosed();
                        }

                        // After the last entry fails, the index goes back to 0 and no new load
                        // starts until a caller asks again.
                        openIndex++;
                        if (openIndex < openAds.size()) {
                            loadOpenInterstitial(context, listener);
                        } else {
                            openIndex = 0;
                        }
                    }

                });
    }


    private BaseAdLoader playInterstitial;

    /**
     * Same waterfall as the back slot, storing the result in playInterstitial.
     */
    public void loadPlayInterstitial(final Context context) {
        if (playIndex < 0 || playIndex >= playAds.size())
            return;

        AdLoader.getInstance().loadInterstitial(context, playAds.get(playIndex).platform,
                playAds.get(playIndex).id, new AdLoadListener() {
                    @Override
                    public void onAdLoaded(BaseAdLoader loader) {
                        playInterstitial = loader;
                    }

                    @Override
                    public void onAdShown(BaseAdLoader loader) {
                        EventBus.getDefault().post(new InterstitialShowEvent());
                    }

                    @Override
                    public void onAdFailed(BaseAdLoader loader, Object error) {
                        playInterstitial = null;
                        playIndex++;
                        if (playIndex < playAds.size()) {
                            loadPlayInterstitial(context);
                        } else {
                            playIndex = 0;
                        }
                    }
                });
    }

    public BaseAdLoader backInterstitial;

    public void loadBackInterstitial(final Context context) {
        if (backIndex < 0 || backIndex >= backAds.size())
            return;

        AdLoader.getInstance().loadInterstitial(context, backAds.get(backIndex).platform,
                backAds.get(backIndex).id, new AdLoadListener() {
                    @Override
                    public void onAdLoaded(BaseAdLoader loader) {
                        backInterstitial = loader;
                    }

                    @Override
                    public void onAdShown(BaseAdLoader loader) {
                        EventBus.getDefault().post(new InterstitialShowEvent());
                    }

                    @Override
                    public void onAdFailed(BaseAdLoader loader, Object error) {
                        backInterstitial = null;
                        backIndex++;
                        if (backIndex < backAds.size()) {
                            loadBackInterstitial(context);
                        } else {
                            backIndex = 0;
                        }
                    }
                });
    }

    private BaseAdLoader downloadInterstitial;

    public void loadDownloadInterstitial(final Context context) {
        if (downloadIndex < 0 || downloadIndex >= downloadAds.size())
            return;

        AdLoader.getInstance().loadInterstitial(context, downloadAds.get(downloadIndex).platform,
                downloadAds.get(downloadIndex).id, new AdLoadListener() {
                    @Override
                    public void onAdLoaded(BaseAdLoader loader) {
                        downloadInterstitial = loader;
                    }

                    @Override
                    public void onAdShown(BaseAdLoader loader) {
                        EventBus.getDefault().post(new InterstitialShowEvent());
                    }

                    @Override
                    public void onAdFailed(BaseAdLoader loader, Object error) {
                        downloadInterstitial = null;
                        downloadIndex++;
                        if (downloadIndex < downloadAds.size()) {
                            loadDownloadInterstitial(context);
                        } else {
                            downloadIndex = 0;
                        }
                    }

                });


    }

    public interface BannerLoadListener {
        void onBannerLoaded(BannerAd loaded);
    }

    /**
     * Banner waterfall. The loaded BannerAd is not kept here but is handed to the listener, which
     * has to attach it to a view. Clicks are ignored.
     */
    public void loadBannerAd(final Context context, final BannerLoadListener listener) {
        if (bannerIndex < 0 || bannerIndex >= bannerAds.size())
            return;

        AdLoader.getInstance().loadBanner(context, bannerAds.get(bannerIndex).platform,
                bannerAds.get(bannerIndex).id, new BannerAdListener() {
                    @Override
                    public void onBannerLoaded(BannerAd loaded) {
                        if (listener != null) {
                            listener.onBannerLoaded(loaded);
                        }
                    }

                    @Override
                    public void onBannerFailed(BannerAd loader, Object error) {
                        // Failures are not reported to the caller. If both entries fail, the
                        // listener hears nothing and the index wraps to 0.
                        bannerIndex++;
                        if (bannerIndex < bannerAds.size()) {
                            loadBannerAd(context, listener);
                        } else {
                            bannerIndex = 0;
                        }
                    }

                    @Override
                    public void onBannerClicked(BannerAd ad) {
                    }
                });
    }


    /**
     * Posted on the default EventBus when any slot's interstitial is shown. It carries no data.
     */
    public class InterstitialShowEvent extends RefreshEvent {
    }

    /**
     * Shows the held open ad at most once: clearing the field right after show() makes a second
     * call do nothing. Nothing reloads here, so a new loadOpenInterstitial call is needed before
     * another ad can be shown.
     */
    public void showOpenInterstitial() {
        if (openInterstitial != null) {

            Log.d("AdManager", "tryOpenInterstitial: show");
            openInterstitial.show();
            openInterstitial = null;
        }
    }


    /**
     * Same show-once rule as the open slot, applied to the download interstitial.
     */
    public void showDownloadInterstitial() {
        if (downloadInterstitial != null) {
            Log.d("AdManager", "tryDownloadInterstitial: show");
            downloadInterstitial.show();
            downloadInterstitial = null;
        }
    }

    /**
     * Same show-once rule, applied to the play interstitial.
     */
    public void showPlayInterstitial() {
        if (playInterstitial != null) {
            Log.d("AdManager", "tryPlayInterstitial: show");
            playInterstitial.show();
            playInterstitial = null;
        }
    }

    /**
     * Same show-once rule, applied to the back interstitial.
     */
    public void showBackInterstitial() {
        if (backInterstitial != null) {
            Log.d("AdManager", "tryBackInterstitial: show");
            backInterstitial.show();
            backInterstitial = null;
        }
    }
}
