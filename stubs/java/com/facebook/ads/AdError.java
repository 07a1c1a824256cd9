// Stand-in for Facebook Audience Network's AdError (com.facebook.ads.AdError): an error code and
// message passed to AdListener.onError.
package com.facebook.ads;

public class AdError {

    /** Used by the stand-ins when the placement id is not of the form <digits>_<digits>. */
    public static final int INVALID_REQUEST_ERROR_CODE = 1011;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
