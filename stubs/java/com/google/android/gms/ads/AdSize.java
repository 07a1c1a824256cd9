// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): SMART_BANNER, whose
// automatic height is 50 dp here.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** Height in dp used for layout. */
    int heightDp() {
        return height;
    }
}
