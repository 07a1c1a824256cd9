/*
 * Creates an ad for one of two networks, picked by a numeric platform code, and starts loading it:
 * 1 selects the AdMob class and 0 the Facebook class. Each load method builds the interstitial or
 * banner, attaches the caller's listener, calls load(), and returns the ad. Any other code returns
 * null. One shared instance is reached through getInstance().
 */
package com.free.music.download.mp3.song.ads;

import android.content.Context;

import com.free.music.download.mp3.song.ads.banner.AdMobBanner;
import com.free.music.download.mp3.song.ads.banner.BannerAd;
import com.free.music.download.mp3.song.ads.banner.BannerAdListener;
import com.free.music.download.mp3.song.ads.banner.FacebookBanner;
import com.free.music.download.mp3.song.ad.interstitial.AdLoadListener;
import com.free.music.download.mp3.song.ad.interstitial.AdMobInterstitialAd;
import com.free.music.download.mp3.song.ad.interstitial.BaseAdLoader;
import com.free.music.download.mp3.song.ad.interstitial.FacebookInterstitialAd;

public class AdLoader {

    private static volatile AdLoader instance;

    public static AdLoader getInstance() {
        // Double-checked locking: the volatile field is read once into a local, and the re-check
        // under the class lock stops two threads from both constructing an instance.
        AdLoader ret = instance;
        if (ret == null) {
            synchronized (AdLoader.class) {
                ret = instance;
                if (ret == null) {
                    instance = ret = new AdLoader();
                }
            }
        }
        return ret;
    }

    private AdLoader() {
    }


    // platform 1: AdMob, platform 0: Facebook
    public BaseAdLoader loadInterstitial(Context context, long platform,
                                         String adId, AdLoadListener listener) {
        BaseAdLoader loader = null;
        // Example: platform 2 matches neither branch, so loader stays null, nothing loads, and the
        // listener never gets a callback.
        if (platform == 1L) {
            loader = new AdMobInterstitialAd(context, adId);
        } else if (platform == 0L) {
            loader = new FacebookInterstitialAd(context, adId);
        }
        if (loader != null) {
            // The listener is set before load() so that callbacks raised by the load can reach it.
            loader.setListener(listener);
            loader.load();
        }
        return loader;
    }

    public BannerAd loadBanner(Context context, long platform, String adId,
                               BannerAdListener listener) {
        BannerAd ad = null;
        if (platform == 1L) {
            ad = new AdMobBanner(context, adId);
        } else if (platform == 0L) {
            ad = new FacebookBanner(context, adId);
        }
        if (ad != null) {
            ad.setListener(listener);
            ad.load();
        }
        return ad;
    }

}
