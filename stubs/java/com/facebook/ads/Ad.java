// Stand-in for Facebook Audience Network's Ad interface (com.facebook.ads.Ad): what banner and
// interstitial stand-ins have in common.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
