package com.free.music.download.mp3.song.ad.interstitial;

/**
 * Callbacks from an interstitial's network, passed back with the loader that raised them. The error
 * type depends on the network.
 */
public interface AdLoadListener {
    void onAdLoaded(BaseAdLoader loader);

    void onAdShown(BaseAdLoader loader);

    void onAdFailed(BaseAdLoader loader, Object error);
}
