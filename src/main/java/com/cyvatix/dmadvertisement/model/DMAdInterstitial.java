/*
 * Pairs a loaded interstitial ad with its ad unit, index and loaded flag.
 */
package com.cyvatix.dmadvertisement.model;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class DMAdInterstitial {
    public boolean isLoad;
    public InterstitialAd mInterstitialAd;
    public int mIndex;
    //当前广告
    public DMAdUnit mAdUnit;
}
