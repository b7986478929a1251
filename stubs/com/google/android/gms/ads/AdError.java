// Stand-in for the Google Mobile Ads SDK (AdMob): no network; loads report a blank ad.
package com.google.android.gms.ads;

public class AdError {
    private final String mMessage;

    public AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
