/*
 * Wraps one rewarded video ad from the ad SDK and listens to its events. Construction starts a
 * load, and onADLoad sets isLoad and calls the load listener. On close, mListener gets the ad unit
 * only if an exposure came first, and a new load begins so the wrapper is ready again. The reward
 * callback does nothing here, so a result is reported only through a close that follows an
 * exposure.
 */
package com.cyvatix.dmadvertisement.model;

import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.cyvatix.dmadvertisement.DMAdDefine;

import java.util.Map;

public class DMTxRewardedVideo implements RewardVideoADListener {
    private static final String TAG = "DMAdvertisement";

    private DMTxRewardedVideoLoadListener mLoadListener;

    public RewardVideoAD mRewardVideoAD;
    public DMAdDefine.AdvertiseListener mListener;
    public boolean isLoad = false;
    /**
     * Cleared on close, so each exposure is reported once.
     */
    public boolean isExposure = false;
    //当前广告
    public DMAdUnit mAdUnit;

    public DMTxRewardedVideo(Context context, DMAdUnit adUnit, DMTxRewardedVideoLoadListener loadListener) {
        mAdUnit = adUnit;
        mLoadListener = loadListener;
        mRewardVideoAD = new RewardVideoAD(context, adUnit.unitId, this);
        mRewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        isLoad = true;
        if (mLoadListener != null) {
            mLoadListener.successBlock();
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {
        isExposure = true;
    }

    @Override
    public void onReward(Map<String, Object> map) {

    }

    @Override
    public void onADClick() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {
        // Cleared before the reload, so callers see no ad until onADLoad fires again.
        isLoad = false;
        if (isExposure) {
            isExposure = false;
            if (mListener != null) {
                mListener.successBlock(mAdUnit);
            }
        }
        mRewardVideoAD.loadAD();
    }

    @Override
    public void onError(AdError adError) {

    }

    public interface DMTxRewardedVideoLoadListener {
        void successBlock();
    }
}
