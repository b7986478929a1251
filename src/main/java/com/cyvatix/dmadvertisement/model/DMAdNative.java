/*
 * Pairs a native ad with its ad unit, index and loaded flag.
 */
package com.cyvatix.dmadvertisement.model;

import com.google.android.gms.ads.nativead.NativeAd;

public class DMAdNative {
    public boolean isLoad;
    public NativeAd mNativeAd;
    public int mIndex;
    public DMAdUnit mAdUnit;
}
