/*
 * Pairs a rewarded ad with its ad unit, index and loaded flag.
 */
package com.cyvatix.dmadvertisement.model;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class DMAdReward {
    public boolean isLoad;
    public RewardedAd mRewardedAd;
    public int mIndex;
    public DMAdUnit mAdUnit;
}
