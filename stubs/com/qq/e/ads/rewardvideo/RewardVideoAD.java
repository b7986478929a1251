// Stand-in for the Tencent ad SDK (GDT / 优量汇): no network; loads report a blank ad.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loading reports a loaded blank video; showing reports exposure and close, on the main looper.
 */
public class RewardVideoAD {
    private final RewardVideoADListener mListener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> mListener.onADLoad());
    }

    /**
     * Here onReward never fires, unlike the SDK.
     */
    public void showAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onADExpose();
            mListener.onADClose();
        });
    }
}
