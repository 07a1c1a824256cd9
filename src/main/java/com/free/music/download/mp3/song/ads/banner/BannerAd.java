/*
 * Base for network banners: holds the listener and ad id for subclasses and declares load() and
 * attachTo(); the Context is passed to subclasses but not stored.
 */
package com.free.music.download.mp3.song.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

public abstract class BannerAd  {

    protected BannerAdListener listener = null;
    protected String adId ;

    public BannerAd(Context context, String adId){
        this.adId  =adId;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public abstract void load();

    public abstract void attachTo(ViewGroup container);

}
