// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.InterstitialAd):
// loadAd fills when the ad unit id has AdMob's form, else reports ERROR_CODE_INVALID_REQUEST;
// show() on a loaded ad reports onAdOpened then onAdClosed. Callbacks are posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loaded = false;
        final boolean fill = AdUnits.fills(adUnitId);
        AdUnits.post(() -> {
            AdListener l = adListener;
            if (fill) {
                loaded = true;
                if (l != null) {
                    l.onAdLoaded();
                }
            } else if (l != null) {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad: onAdOpened, then onAdClosed. Does nothing when not loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdUnits.post(() -> {
            AdListener l = adListener;
            if (l != null) {
                l.onAdOpened();
                l.onAdClosed();
            }
        });
    }
}
