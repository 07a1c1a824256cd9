/*
 * Callbacks from a BannerAd; the error object is network-specific, an int code or an AdError.
 */
package com.free.music.download.mp3.song.ads.banner;

public interface BannerAdListener {
    void onBannerLoaded(BannerAd ad);

    void onBannerFailed(BannerAd ad, Object error);

    void onBannerClicked(BannerAd ad);
}
