/*
 * Banner backed by a Google Mobile Ads AdView of smart-banner size, built in the constructor with
 * the given unit id. The AdView's callbacks are forwarded to the listener set through setListener:
 * success, failure with the integer error code, and both opening and clicking as a click.
 * Impressions, closing and leaving the app are not forwarded. load() sends a default AdRequest,
 * and attachTo() puts the banner in a container.
 */
package com.free.music.download.mp3.song.ads.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends BannerAd {

    private AdView adView;
    public AdMobBanner(Context context, String adId) {
        super(context, adId);
        adView  = new AdView(context);
        adView.setAdUnitId(adId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(listener!=null){
                    listener.onBannerLoaded(AdMobBanner.this);
                }
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                if(listener!=null){
                    listener.onBannerFailed(AdMobBanner.this, errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                // Both onAdOpened and onAdClicked forward onBannerClicked, so one interaction may
                // reach the listener more than once.
                if(listener!=null){
                    listener.onBannerClicked(AdMobBanner.this);
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if(listener!=null){
                    listener.onBannerClicked(AdMobBanner.this);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

    }

    @Override
    public void load() {
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void attachTo(ViewGroup container) {
        // A null container is ignored; otherwise its existing children are removed so that it
        // holds only this banner.
        if(container!=null){
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
