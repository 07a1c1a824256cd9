// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): width/height in dp,
// with -1 meaning full width and -2 meaning automatic height (50 dp here).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Height in dp used for layout. */
    int heightDp() {
        return height > 0 ? height : 50;
    }
}
