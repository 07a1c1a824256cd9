// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads.InterstitialAd):
// loadAd fills when the placement id has the form <digits>_<digits>, else reports an
// invalid-request AdError; show() on a loaded ad reports onInterstitialDisplayed then
// onInterstitialDismissed. Callbacks are posted to the main thread.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        loaded = false;
        final boolean fill = Placements.fills(placementId);
        Placements.post(() -> {
            InterstitialAdListener l = adListener;
            if (fill) {
                loaded = true;
                if (l != null) {
                    l.onAdLoaded(this);
                }
            } else if (l != null) {
                l.onError(this, Placements.invalid(placementId));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows a loaded ad (displayed, then dismissed) and returns true; false when not loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener l = adListener;
        Placements.post(() -> {
            if (l != null) {
                l.onInterstitialDisplayed(this);
                l.onInterstitialDismissed(this);
            }
        });
        return true;
    }
}
