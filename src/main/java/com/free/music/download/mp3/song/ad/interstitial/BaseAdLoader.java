package com.free.music.download.mp3.song.ad.interstitial;

import android.content.Context;

/**
 * Common base for network interstitials. Subclasses report through listener, which may be null and
 * is checked before each call.
 */
public abstract class BaseAdLoader {

    protected AdLoadListener listener = null;
    protected String adId;

    public BaseAdLoader(Context context, String adId) {
        this.adId = adId;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a request. The outcome arrives through the listener.
     */
    public abstract void load();

    /**
     * Shows the ad if it has loaded.
     */
    public abstract void show();
}
