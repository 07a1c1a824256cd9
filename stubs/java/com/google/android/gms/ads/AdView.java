// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads.AdView): loadAd fills
// when the ad unit id has AdMob's form, else reports ERROR_CODE_INVALID_REQUEST; callbacks are
// posted to the main thread. Once loaded it measures to the banner height (no creative drawn).
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        final boolean fill = AdUnits.fills(adUnitId);
        AdUnits.post(() -> {
            AdListener l = adListener;
            if (fill) {
                loaded = true;
                requestLayout();
                if (l != null) {
                    l.onAdLoaded();
                }
            } else if (l != null) {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (loaded && adSize != null) {
            height = Math.round(adSize.heightDp() * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
