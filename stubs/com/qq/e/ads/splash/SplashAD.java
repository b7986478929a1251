// Stand-in for the Tencent ad SDK (GDT / 优量汇): no network; loads report a blank ad.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Map;

/**
 * Fetching reports a loaded blank ad, then present, exposure and dismissal, on the main looper.
 */
public class SplashAD {
    private final SplashADListener mListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        mListener = listener;
    }

    public void fetchFullScreenAndShowIn(ViewGroup container) {
        // Unlike the SDK, no onADTick countdown runs before dismissal.
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            mListener.onADPresent();
            mListener.onADExposure();
            mListener.onADDismissed();
        });
    }

    public Map<String, String> getExt() {
        return null;
    }
}
