/*
 * Wraps the GDT ad SDK (com.qq.e) for rewarded video, interstitial, native express, native unified
 * and banner ads. Call init with a config first: createAds and presentBannerAd both read it, and
 * createAds then starts the SDK with the shared DMAdvertiseManager context. Each createAndLoad
 * method builds one wrapper per unit and stores the list under a scene name, so the present and
 * get methods must use the same scene name later. Banners are created on demand, placed in a
 * caller's container and tracked by unit ID so they can be replaced or removed.
 */
package com.cyvatix.dmadvertisement.adtencent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.dmadvertisement.config.DMAdConfig;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.dmadvertisement.model.DMTxInterstitial;
import com.cyvatix.dmadvertisement.model.DMTxNativeExpress;
import com.cyvatix.dmadvertisement.model.DMTxNativeUnified;
import com.cyvatix.dmadvertisement.model.DMTxRewardedVideo;
import com.cyvatix.dmadvertisement.util.DMAdUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class DMTencentManager {

    // MARK: - 基本属性
    private static final String TAG = "DMAdvertisement";

    /**
     * Set by init. createAds and presentBannerAd read it without a null check, so init must come
     * first.
     */
    private DMAdConfig mAdConfig;
    /**
     * This and the next three maps are keyed by scene name. Each holds one wrapper per unit, in
     * the order the caller passed them. A later load for the same scene replaces the whole list.
     */
    private HashMap<String, ArrayList<DMTxInterstitial>> mInterstitialMap = new HashMap<String, ArrayList<DMTxInterstitial>>();
    private HashMap<String, ArrayList<DMTxRewardedVideo>> mRewardedVideoMap = new HashMap<String, ArrayList<DMTxRewardedVideo>>();
    private HashMap<String, ArrayList<DMTxNativeExpress>> mNativeExpressMap = new HashMap<String, ArrayList<DMTxNativeExpress>>();
    private HashMap<String, ArrayList<DMTxNativeUnified>> mNativeUnifiedMap = new HashMap<String, ArrayList<DMTxNativeUnified>>();
    /**
     * Keyed by unit ID, not by scene. It holds the banner last created for that unit, so at most
     * one live banner is tracked per unit.
     */
    private HashMap<String, UnifiedBannerView> mBannerMap = new HashMap<>();

    // MARK: - init
    public void init(DMAdConfig config) {
        mAdConfig = config;
    }

    public void createAds() {
        // If no context is set, the method returns without starting the SDK and only logs. It can
        // be called again once the context exists.
        if (DMAdvertiseManager.sharedInstance().mContext == null) {
            Log.i(TAG, "tencent createAds: advertisement context is null.");
            return;
        }

        // 初始化广点通SDK
        GDTAdSdk.init(DMAdvertiseManager.sharedInstance().mContext, mAdConfig.getTencentAppid());
    }

    public void createAndLoadRewardAd(
            String sceneName, ArrayList<DMAdUnit> adPresentUnitArr, Context context,
            final DMAdDefine.AdvertiseLoadListener loadListener
    ) {
        // A one-element array lets the anonymous listeners set a flag the enclosing method owns.
        // The first unit that succeeds fires loadListener, and later successes do nothing. For
        // example, with units A and B where B finishes first, the callback fires once, for B. If
        // the unit list is empty, an empty list is stored and loadListener is never called.
        final boolean[] isLoadAd = {false};

        ArrayList<DMTxRewardedVideo> rewardVideo_arr = new ArrayList<>();
        for (DMAdUnit unit : adPresentUnitArr) {
            rewardVideo_arr.add(new DMTxRewardedVideo(context, unit, new DMTxRewardedVideo.DMTxRewardedVideoLoadListener() {
                @Override
                public void successBlock() {
                    // 激励视频预加载以最先完成的unitID为准
                    if (!isLoadAd[0]) {
                        isLoadAd[0] = true;
                        loadListener.successBlock();
                    }
                }
            }));
        }
        mRewardedVideoMap.put(sceneName, rewardVideo_arr);
    }

    /**
     * Looks for a wrapper in this scene that matches the requested unit ID and is flagged as
     * loaded. It shows the first match and returns true. It returns false if the scene was never
     * loaded or no matching unit has finished loading.
     */
    public boolean presentRewardAd(String sceneName, DMAdUnit adUnit, final DMAdDefine.AdvertiseListener listener) {

        ArrayList<DMTxRewardedVideo> rewardVideo_arr = mRewardedVideoMap.get(sceneName);
        if (rewardVideo_arr != null) {
            for (DMTxRewardedVideo rewardedVideo : rewardVideo_arr) {
                if (rewardedVideo.mAdUnit.unitId.equals(adUnit.unitId) && rewardedVideo.isLoad) {
                    // The listener is attached before showAD so the ad's playback callbacks reach
                    // this caller rather than a listener from an earlier show.
                    rewardedVideo.mListener = listener;
                    rewardedVideo.mRewardVideoAD.showAD();
                    return true;
                }
            }
        }
        return false;
    }

    // MARK: banner
    private UnifiedBannerView getBannerView(String unitID) {
        return mBannerMap.get(unitID);
    }

    private void putBannerView(String unitID, UnifiedBannerView bannerView) {
        mBannerMap.put(unitID, bannerView);
    }

    // MARK: - 优量汇插屏广告
    public void createAndLoadInterstitial(
            String sceneName, ArrayList<DMAdUnit> adPresentUnitArr, Activity activity,
            final DMAdDefine.AdvertiseLoadListener loadListener
    ) {
        // Same first-success rule as the rewarded load: only the earliest successful unit triggers
        // loadListener.
        final boolean[] isLoadAd = {false};

        ArrayList<DMTxInterstitial> interstitialAds = new ArrayList<>();
        for (DMAdUnit unit : adPresentUnitArr) {
            interstitialAds.add(new DMTxInterstitial(activity, unit, new DMTxInterstitial.DMTxInterstitialLoadListener() {
                @Override
                public void successBlock() {
                    // 在 插屏预加载以最先完成的unitID为准
                    if (!isLoadAd[0]) {
                        isLoadAd[0] = true;
                        loadListener.successBlock();
                    }
                }
            }));
        }
        mInterstitialMap.put(sceneName, interstitialAds);
    }

    /**
     * Same matching rule as presentRewardAd: the unit ID must match and the wrapper must be
     * loaded. The caller's listener is set before show.
     */
    public boolean presentInterstitial(String sceneName, DMAdUnit adUnit, final DMAdDefine.AdvertiseListener listener) {

        ArrayList<DMTxInterstitial> interstitial_arr = mInterstitialMap.get(sceneName);
        if (interstitial_arr != null) {
            for (DMTxInterstitial interstitial : interstitial_arr) {
                if (interstitial.mAdUnit.unitId.equals(adUnit.unitId) && interstitial.isLoad) {
                    interstitial.mListener = listener;
                    interstitial.mInterstitialAD.show();
                    return true;
                }
            }
        }
        return false;
    }

    // MARK: - 优量汇模板渲染广告
    public void createAndLoadNativeExpressAD(
            String sceneName, ArrayList<DMAdUnit> adPresentUnitArr, Context context,
            int width, int height,
            final DMAdDefine.AdvertiseLoadListener loadListener
    ) {
        // As with the other loads, loadListener fires at most once, on the first unit to succeed.
        final boolean[] isLoadAd = {false};

        ArrayList<DMTxNativeExpress> nativeExpress_arr = new ArrayList<>();
        for (DMAdUnit unit : adPresentUnitArr) {
            nativeExpress_arr.add(new DMTxNativeExpress(context, unit, width, height, new DMTxNativeExpress.DMTxNativeExpressLoadListener() {

                @Override
                public void successBlock() {
                    if (!isLoadAd[0]) {
                        isLoadAd[0] = true;
                        loadListener.successBlock();
                    }
                }
            }));
        }
        mNativeExpressMap.put(sceneName, nativeExpress_arr);
    }

    /**
     * Asks each unit's cache in list order and returns the first non-null view. It returns null
     * when the scene is unknown or every cache yields nothing, so callers must handle null.
     */
    public NativeExpressADView getNativeExpressADView(final String sceneName) {
        NativeExpressADView adView = null;
        ArrayList<DMTxNativeExpress> nativeExpress_arr = mNativeExpressMap.get(sceneName);
        if (nativeExpress_arr != null) {
            for (DMTxNativeExpress nativeExpress : nativeExpress_arr) {
                adView = nativeExpress.popNativeAdFromCache();
                if (adView != null) {
                    break;
                }
            }
        }
        return adView;
    }

    // MARK: - 优量汇自渲染广告
    public void createAndLoadNativeUnifiedAD(
            String sceneName, ArrayList<DMAdUnit> adPresentUnitArr, Context context,
            final DMAdDefine.AdvertiseLoadListener loadListener

    ) {
        // loadListener fires at most once, on the first unit to succeed.
        final boolean[] isLoadAd = {false};

        ArrayList<DMTxNativeUnified> nativeUnified_arr = new ArrayList<>();
        for (DMAdUnit unit : adPresentUnitArr) {
            nativeUnified_arr.add(new DMTxNativeUnified(context, unit, new DMTxNativeUnified.DMTxNativeUnifiedLoadListener() {

                @Override
                public void successBlock() {
                    if (!isLoadAd[0]) {
                        isLoadAd[0] = true;
                        loadListener.successBlock();
                    }
                }
            }));
        }
        mNativeUnifiedMap.put(sceneName, nativeUnified_arr);
    }

    /**
     * Same fallback order as getNativeExpressADView: the first unit whose cache yields data wins,
     * and the result is null if none do.
     */
    public NativeUnifiedADData getNativeUnifiedAD(final String sceneName) {

        NativeUnifiedADData adData = null;
        ArrayList<DMTxNativeUnified> nativeUnified_arr = mNativeUnifiedMap.get(sceneName);
        if (nativeUnified_arr != null) {
            for (DMTxNativeUnified nativeUnified : nativeUnified_arr) {
                adData = nativeUnified.popNativeAdFromCache();
                if (adData != null) {
                    break;
                }
            }
        }
        return adData;
    }

    // MARK: - 优量汇Banner广告
    public boolean presentBannerAd(
            String sceneName, final Activity activity, final RelativeLayout rl_body_view,
            RelativeLayout.LayoutParams params,
            int width, int height,
            int animation, final DMAdDefine.AdvertiseListener listener
    ) {
        // Only the first entry of the scene's unit order is tried for banners, so that list must
        // not be empty.
        String unitName = mAdConfig.getSceneUnit(sceneName).adUnitOrderArray.get(0);

        final DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
        // The three checks below (unit exists, is open, is a banner type) each report a reason
        // through failureBlock and return false before any view is touched.
        if (adUnit == null) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene=" + sceneName + " adUnit is null");
            }
            return false;
        }

        if (adUnit.isOpen == false) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene=" + sceneName + " adUnit is not open");
            }
            return false;
        }

        // 5 为 banner 类型
        if (adUnit.unitType != DMAdDefine.DMUnitType.TENCENT_AD_BANNER) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene=" + sceneName + " adUnit is not banner");
            }
            return false;
        }

        // If either size is positive, both are overwritten. For example, width 320 and height 0
        // sets params to 320 by 0. When both are 0 or negative, the caller's params are used
        // unchanged.
        if (width > 0 || height > 0) {
            params.width = width;
            params.height = height;
        }

        // A banner already tracked for this unit is removed from this container and destroyed
        // before its replacement is built, so repeated calls do not stack views.
        UnifiedBannerView bannerView = this.getBannerView(adUnit.unitId);
        if (bannerView != null) {
            rl_body_view.removeView(bannerView);
            bannerView.destroy();
        }

        // step1. 创建 BannerView
        bannerView = new UnifiedBannerView(activity, adUnit.unitId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // The SDK error code and message are only logged. The listener gets a fixed text.
                Log.i(TAG, "tencent presentBannerAd onNoAD: " + String.format("fail load banner ad, eCode = %d, eMsg = %s", adError.getErrorCode(), adError.getErrorMsg()));
                if (listener != null) {
                    listener.failureBlock("Banner Failed To Load");
                }
            }

            @Override
            public void onADReceive() {
                Log.i(TAG, "tencent presentBannerAd onADReceive: banner ad Receive");
            }

            // Success is reported on exposure, not on onADReceive, so the listener fires only once
            // the banner has actually been shown.
            @Override
            public void onADExposure() {
                if (listener != null) {
                    listener.successBlock(adUnit);
                }
            }

            @Override
            public void onADClosed() {
                Log.i(TAG, "tencent presentBannerAd onADClosed: banner ad closed");
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "tencent presentBannerAd onADClicked: banner ad clicked");
            }

            @Override
            public void onADLeftApplication() {
                Log.i(TAG, "tencent presentBannerAd onADLeftApplication: banner ad Left Application");
            }

            @Override
            public void onADOpenOverlay() {
                Log.i(TAG, "tencent presentBannerAd onADOpenOverlay: banner ad Open Overlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.i(TAG, "tencent presentBannerAd onADCloseOverlay: banner ad Close Overlay");
            }
        });

        // step2: 放入容器的 View 设置好 LayoutParams
        // 不自动轮播刷新
        bannerView.setRefresh(0);
        // The banner is attached before loadAD, so the container slot exists when content arrives.
        rl_body_view.addView(bannerView, params);

        // 入场动画
        if (animation == DMAdDefine.DM_ANIMATION.DM_ANIMATION_FADEIN) {
            DMAdUtility.fadeIn(bannerView);
        }
        // The return value of true means the request was started, not that an ad loaded. Load
        // failure arrives later through onNoAD.
        bannerView.loadAD();
        // This overwrites any earlier entry for the unit ID, keeping the map pointing at the view
        // now in the container.
        this.putBannerView(adUnit.unitId, bannerView);
        return true;
    }

    /**
     * Only direct instances of UnifiedBannerView are detached; subclasses are not matched by the
     * exact class comparison. Removed views are destroyed and dropped from mBannerMap.
     */
    public void removeBannerAd(RelativeLayout rl_body_view) {
        ArrayList<View> childViewList = DMAdUtility.getAllChildViews(rl_body_view);
        for (final View childView : childViewList) {
            if (childView.getClass() == UnifiedBannerView.class) {
                rl_body_view.removeView(childView);
                ((UnifiedBannerView) childView).destroy();
                // Removing through the values view drops at most one entry whose value equals this
                // view, together with its unit-ID key.
                mBannerMap.values().remove(childView);
            }
        }
    }

}
