/*
 * Adapts a Google Mobile Ads InterstitialAd to BaseAdLoader. The constructor binds the unit id and
 * forwards the SDK's loaded, failed and opened callbacks to the shared listener, passing this
 * object as the loader. load sends a new request on every call, and show does nothing until the
 * SDK reports a loaded ad.
 */
package com.free.music.download.mp3.song.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAd extends BaseAdLoader {
    private InterstitialAd interstitialAd;

    public AdMobInterstitialAd(Context context, String adId) {
        super(context, adId);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded(AdMobInterstitialAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    // The int error code is autoboxed to an Integer to fit the listener's Object
                    // error parameter.
                    listener.onAdFailed(AdMobInterstitialAd.this, errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is what counts as shown for this network.
                if (listener != null) {
                    listener.onAdShown(AdMobInterstitialAd.this);
                }
            }
        });
    }

    @Override
    public void load() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void show() {
        // A show before the load has finished is silently ignored, and no callback is raised.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
