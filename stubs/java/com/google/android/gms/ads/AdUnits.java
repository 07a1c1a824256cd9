// Part of the Google Mobile Ads stand-in (no real ad server): the fill rule shared by AdView and
// InterstitialAd, and the main-thread handler their callbacks are posted through.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

final class AdUnits {

    private static final Pattern AD_UNIT = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private AdUnits() {
    }

    /** A load fills when the id has AdMob's ad unit form ca-app-pub-<digits>/<digits>. */
    static boolean fills(String adUnitId) {
        return adUnitId != null && AD_UNIT.matcher(adUnitId).matches();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
