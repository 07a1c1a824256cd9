// Stand-in for Facebook Audience Network's banner AdView (com.facebook.ads.AdView): loadAd fills
// when the placement id has the form <digits>_<digits>, else reports an invalid-request AdError;
// callbacks are posted to the main thread. Once loaded it measures to the banner height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean loaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        final boolean fill = Placements.fills(placementId);
        Placements.post(() -> {
            AdListener l = adListener;
            if (fill) {
                loaded = true;
                requestLayout();
                if (l != null) {
                    l.onAdLoaded(this);
                }
            } else if (l != null) {
                l.onError(this, Placements.invalid(placementId));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (loaded && adSize != null) {
            height = Math.round(adSize.getHeight() * getResources().getDisplayMetrics().density);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
