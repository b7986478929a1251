/*
 * Keeps a queue of unified native ad data for one ad unit, working the same way as the express
 * loader. The constructor requests copyNumber ads, and onADLoaded appends each batch and calls the
 * load listener. popNativeAdFromCache returns the oldest item and asks for a new batch when the
 * queue empties. Load failures are only logged.
 */
package com.cyvatix.dmadvertisement.model;

import android.content.Context;
import android.util.Log;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class DMTxNativeUnified implements NativeADUnifiedListener {
    private static final String TAG = "DMAdvertisement";

    private ArrayList<NativeUnifiedADData> mNativeArray = new ArrayList<>();
    private DMTxNativeUnifiedLoadListener mLoadListener;

    public NativeUnifiedAD mNativeUnifiedAD;
    //当前广告
    public DMAdUnit mAdUnit;

    public DMTxNativeUnified(Context context, DMAdUnit adUnit, DMTxNativeUnifiedLoadListener loadListener) {
        mAdUnit = adUnit;
        mLoadListener = loadListener;
        mNativeUnifiedAD = new NativeUnifiedAD(context, adUnit.unitId, this);
        mNativeUnifiedAD.loadData(adUnit.copyNumber);
    }

    public NativeUnifiedADData popNativeAdFromCache() {
        if (mNativeArray.size() > 0) {
            NativeUnifiedADData ad = mNativeArray.get(0);
            mNativeArray.remove(0);
            // The refill starts when the last item is taken rather than when the queue is already
            // empty, so the next call may find new data.
            if (mNativeArray.size() == 0) {
                mNativeUnifiedAD.loadData(mAdUnit.copyNumber);
            }
            return ad;
        }
        // As with the express cache, an empty cache returns null but asks for a new batch, so a
        // failed or empty load is retried.
        mNativeUnifiedAD.loadData(mAdUnit.copyNumber);
        return null;
    }

    //广告加载成功
    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        Log.i(TAG, "onADLoaded: ");
        mNativeArray.addAll(list);
        // This runs for every batch that loads, including refills, not only the first.
        if (mLoadListener != null) {
            mLoadListener.successBlock();
        }
    }

    //广告加载失败
    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, "onNoAD: ");
    }

    public interface DMTxNativeUnifiedLoadListener {
        void successBlock();
    }
}
