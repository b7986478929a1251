/*
 * Wraps one interstitial ad from the ad SDK and acts as its listener. Construction starts the
 * first load, and onADReceive marks the ad loaded and tells the load listener. When the ad closes,
 * mListener is told only if an exposure was seen first. A new load then starts at once, so the
 * next show has an ad ready.
 */
package com.cyvatix.dmadvertisement.model;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.cyvatix.dmadvertisement.DMAdDefine;

public class DMTxInterstitial implements UnifiedInterstitialADListener {

    private static final String TAG = "DMAdvertisement";

    private DMTxInterstitialLoadListener mLoadListener;

    public UnifiedInterstitialAD mInterstitialAD;
    public boolean isLoad = false;
    /**
     * Set on exposure and cleared on close, so a close without exposure reports nothing.
     */
    public boolean isExposure = false;
    //当前广告
    public DMAdUnit mAdUnit;
    /**
     * Public and never set in this class; it hears only of closes that followed an exposure, and a
     * null value means nothing is reported.
     */
    public DMAdDefine.AdvertiseListener mListener;

    public DMTxInterstitial(Activity activity, DMAdUnit adUnit, DMTxInterstitialLoadListener loadListener){
        mAdUnit = adUnit;
        mLoadListener = loadListener;
        mInterstitialAD = new UnifiedInterstitialAD(activity, adUnit.unitId, this);
        mInterstitialAD.loadAD();
    }

    @Override
    public void onADReceive() {
        isLoad = true;
        if (mLoadListener != null) {
            mLoadListener.successBlock();
        }
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADOpened() {

    }

    @Override
    public void onADExposure() {
        isExposure = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADClosed() {
        Log.i(TAG, "onADClosed: ");
        isLoad = false;
        if (isExposure) {
            isExposure = false;
            if (mListener != null) {
                mListener.successBlock(mAdUnit);
            }
        }
        // Reloading after every close keeps the wrapper reusable; isLoad stays false until
        // onADReceive fires again.
        mInterstitialAD.loadAD();
    }

    @Override
    public void onRenderSuccess() {

    }

    @Override
    public void onRenderFail() {

    }

    public interface DMTxInterstitialLoadListener {
        void successBlock();
    }
}
