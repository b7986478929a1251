// Stand-in for the Tencent ad SDK (GDT / 优量汇): no network; loads report a blank ad.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A blank banner; loading reports receive then exposure on the main looper.
 */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener mListener;
    private boolean mDestroyed = false;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        mListener = listener;
    }

    /**
     * Ignored here; the SDK auto-refreshes at this interval.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed) {
                mListener.onADReceive();
                mListener.onADExposure();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
