// Stand-in for the Tencent ad SDK (GDT / 优量汇): no network; loads report a blank ad.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Loading reports a received blank ad; showing reports exposure and close, on the main looper.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener mListener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> mListener.onADReceive());
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onADExposure();
            mListener.onADClosed();
        });
    }
}
