// Stand-in for the Google Mobile Ads SDK (AdMob): no network; loads report a blank ad.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
