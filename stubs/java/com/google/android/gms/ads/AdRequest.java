// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest): an empty
// request built by AdRequest.Builder, plus the error code used when an ad unit id is malformed.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
