// Part of the Facebook Audience Network stand-in (no real ad server): the fill rule shared by
// AdView and InterstitialAd, and the main-thread handler their callbacks are posted through.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

final class Placements {

    private static final Pattern PLACEMENT = Pattern.compile("\\d+_\\d+");

    private Placements() {
    }

    /** A load fills when the placement id has Facebook's form <digits>_<digits>. */
    static boolean fills(String placementId) {
        return placementId != null && PLACEMENT.matcher(placementId).matches();
    }

    static AdError invalid(String placementId) {
        return new AdError(AdError.INVALID_REQUEST_ERROR_CODE, "Invalid placement id: " + placementId);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
