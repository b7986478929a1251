/*
 * Keeps a queue of native express ad views for one ad unit. The constructor sizes the ads, sets
 * video options from DMAdvertiseManager's mute flag and requests copyNumber ads. onADLoaded
 * appends each batch and calls the load listener every time, including on refills.
 * popNativeAdFromCache hands out views oldest first and asks for a new batch when the queue runs
 * dry, so loading is driven by use rather than by a timer.
 */
package com.cyvatix.dmadvertisement.model;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;

import java.util.ArrayList;
import java.util.List;

public class DMTxNativeExpress implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "DMAdvertisement";

    /**
     * Filled by onADLoaded and drained by popNativeAdFromCache; a view that has been handed out is
     * no longer kept here.
     */
    private ArrayList<NativeExpressADView> mNativeArray = new ArrayList<>();
    private DMTxNativeExpressLoadListener mLoadListener;

    public NativeExpressAD mNativeExpressAD;
    //当前广告
    public DMAdUnit mAdUnit;

    public DMTxNativeExpress(Context context, DMAdUnit adUnit, int width, int height, DMTxNativeExpressLoadListener loadListener) {
        mAdUnit = adUnit;
        mLoadListener = loadListener;
        mNativeExpressAD = new NativeExpressAD(context, getMyADSize(width, height), adUnit.unitId, this);
        // The autoplay policy value is passed to the SDK as is. Muting reads the manager's mMuted
        // once, at this point, so later changes don't reach this loader.
        mNativeExpressAD.setVideoOption(
                new VideoOption.Builder()
                        .setAutoPlayPolicy(0)
                        .setAutoPlayMuted(DMAdvertiseManager.sharedInstance().mMuted)
                        .build());
        mNativeExpressAD.loadAD(adUnit.copyNumber);
    }

    //规定广告大小
    private ADSize getMyADSize(int width, int height) {
        // Non-positive sizes fall back to SDK sizing. Width 0 and height 250 gives FULL_WIDTH by
        // 250, and width 320 with height 0 gives 320 by AUTO_HEIGHT.
        if (width > 0) {
            if (height <= 0 ) return new ADSize(width, ADSize.AUTO_HEIGHT);
            else return new ADSize(width, height);
        } else {
            if (height <= 0 ) return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
            else return new ADSize(ADSize.FULL_WIDTH, height);
        }

    }
    //返回缓存广告
    public NativeExpressADView popNativeAdFromCache() {
        if (mNativeArray.size() > 0) {
            NativeExpressADView ad = mNativeArray.get(0);
            mNativeArray.remove(0);
            // Taking the last view triggers a refill, so with a copyNumber of 3 the third pop
            // starts a new request.
            if (mNativeArray.size() == 0) {
                mNativeExpressAD.loadAD(mAdUnit.copyNumber);
            }
            return ad;
        }
        // An empty queue returns null but still requests a batch, so the caller can try again
        // after the load listener fires.
        mNativeExpressAD.loadAD(mAdUnit.copyNumber);
        return null;
    }

    //广告加载成功
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        mNativeArray.addAll(list);
        if (mLoadListener != null) {
            mLoadListener.successBlock();
        }
    }

    //广告加载失败
    @Override
    public void onNoAD(AdError adError) {

    }

    //广告渲染成功
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    public interface DMTxNativeExpressLoadListener {
        void successBlock();
    }
}
