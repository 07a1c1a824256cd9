/*
 * Adapts the Facebook Audience Network InterstitialAd to BaseAdLoader. Only three SDK callbacks
 * are forwarded: displayed maps to onAdShown, error maps to onAdFailed with the AdError object,
 * and loaded maps to onAdLoaded. Dismissal, clicks and impressions are received but dropped, so
 * the listener never hears that the ad was closed.
 */
package com.free.music.download.mp3.song.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialAd extends BaseAdLoader {
    private InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, String adId) {
        super(context, adId);
        // This SDK takes the placement id in the constructor rather than through a setter.
        interstitialAd = new InterstitialAd(context, adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (listener != null) {
                    listener.onAdShown(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) {
                    listener.onAdFailed(FacebookInterstitialAd.this, adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    listener.onAdLoaded(FacebookInterstitialAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
    }

    @Override
    public void load() {
        interstitialAd.loadAd();
    }

    @Override
    public void show() {
        // A show before the load has finished does nothing, and no callback is raised.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
