/*
 * Banner backed by a Facebook AdView of 50 dp height, created in the constructor with the
 * placement id. Load success, errors (passed as the AdError object) and clicks are forwarded to
 * the listener set through setListener; impressions are ignored. attachTo() clears the container,
 * adds the view, and skips a null container.
 */
package com.free.music.download.mp3.song.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBanner extends BannerAd {
    private AdView adView;
    public FacebookBanner(Context context, String adId) {
        super(context, adId);
        adView = new AdView(context,adId, AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if(listener!=null){
                    listener.onBannerFailed(FacebookBanner.this,adError);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(listener!=null){
                    listener.onBannerLoaded(FacebookBanner.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if(listener!=null){
                    listener.onBannerClicked(FacebookBanner.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    public void load() {
        // No request object is built here, since the AdView already received its placement id at
        // construction.
        adView.loadAd();
    }

    @Override
    public void attachTo(ViewGroup container) {
        if(container!=null){
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
