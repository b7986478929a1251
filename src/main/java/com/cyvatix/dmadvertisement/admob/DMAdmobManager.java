package com.cyvatix.dmadvertisement.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.dmadvertisement.config.DMAdConfig;
import com.cyvatix.dmadvertisement.model.DMAdInterstitial;
import com.cyvatix.dmadvertisement.model.DMAdNative;
import com.cyvatix.dmadvertisement.model.DMAdReward;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.dmadvertisement.model.DMSceneUnit;
import com.cyvatix.dmadvertisement.util.DMAdUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The AdMob side of DMAdvertiseManager. createAds preloads copyNumber ads of every open
 * interstitial, reward and native unit, kept per unit id; a shown or handed-out ad is replaced by
 * a fresh load. Banners are built on demand, one per unit id.
 */
public class DMAdmobManager {

    // MARK: - 基本属性
    private static final String TAG = "DMAdvertisement";

    /**
     * Set only by init, and createAds and presentBannerAd read it unchecked, so init must run
     * before either.
     */
    private DMAdConfig mAdConfig;
    /**
     * Keyed by unit id. Each list holds copyNumber copies of that unit, and each copy holds or is
     * loading one ad.
     */
    private HashMap<String, ArrayList<DMAdInterstitial>> mInterstitialMap = new HashMap<String, ArrayList<DMAdInterstitial>>();
    private HashMap<String, ArrayList<DMAdReward>> mRewardMap = new HashMap<String, ArrayList<DMAdReward>>();
    private HashMap<String, ArrayList<DMAdNative>> mNativeMap = new HashMap<String, ArrayList<DMAdNative>>();
    /**
     * At most one live banner per unit id. presentBannerAd replaces it and removeBannerAd drops
     * it.
     */
    private HashMap<String, AdView> mBannerMap = new HashMap<>();

    // MARK: - init
    public void init(DMAdConfig config) {
        mAdConfig = config;
    }

    /**
     * Starts loading every open AdMob unit of the config; MobileAds itself is initialised by
     * DMAdvertiseManager before this.
     */
    public void createAds() {
        // The manager's context, which the reloads after a show also use.
        Context context = DMAdvertiseManager.sharedInstance().mContext;
        if (context == null) {
            Log.i(TAG, "admob createAds: advertisement context is null.");
            return;
        }

        // 插屏
        for (DMAdUnit unit : mAdConfig.getAdUnits(DMAdDefine.DMUnitType.ADMOB_AD_INTERSTITIAL)) {
            ArrayList<DMAdInterstitial> list = new ArrayList<>();
            // A copyNumber of zero or less gives an empty list, so presenting that unit always
            // returns false.
            for (int i = 0; i < unit.copyNumber; i++) {
                DMAdInterstitial interstitial = new DMAdInterstitial();
                interstitial.mAdUnit = unit;
                list.add(interstitial);
                loadInterstitial(context, interstitial);
            }
            // A second createAds replaces the earlier list for the unit id and starts fresh loads
            // for every copy.
            mInterstitialMap.put(unit.unitId, list);
        }

        // 激励
        for (DMAdUnit unit : mAdConfig.getAdUnits(DMAdDefine.DMUnitType.ADMOB_AD_REWARD)) {
            ArrayList<DMAdReward> list = new ArrayList<>();
            for (int i = 0; i < unit.copyNumber; i++) {
                DMAdReward reward = new DMAdReward();
                reward.mAdUnit = unit;
                list.add(reward);
                loadReward(context, reward);
            }
            mRewardMap.put(unit.unitId, list);
        }

        // 原生
        for (DMAdUnit unit : mAdConfig.getAdUnits(DMAdDefine.DMUnitType.ADMOB_AD_NATIVE)) {
            ArrayList<DMAdNative> list = new ArrayList<>();
            for (int i = 0; i < unit.copyNumber; i++) {
                DMAdNative nativeAd = new DMAdNative();
                nativeAd.mAdUnit = unit;
                list.add(nativeAd);
                loadNative(context, nativeAd);
            }
            mNativeMap.put(unit.unitId, list);
        }
    }

    // MARK: - 静音
    public void mute() {
        MobileAds.setAppMuted(true);
    }

    /**
     * DMAdvertiseManager sets the app volume to zero on creation, so unmuting restores it too.
     */
    public void unMute() {
        MobileAds.setAppMuted(false);
        MobileAds.setAppVolume(1.0f);
    }

    // MARK: - 插屏
    private void loadInterstitial(Context context, final DMAdInterstitial interstitial) {
        // Only the load callback sets this back to true. After a failed load the copy stays false
        // and present skips it.
        interstitial.isLoad = false;
        InterstitialAd.load(context, interstitial.mAdUnit.unitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The ad is stored before the flag is set, so a copy seen as loaded always
                        // has its ad.
                        interstitial.mInterstitialAd = interstitialAd;
                        interstitial.isLoad = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, "admob interstitial " + interstitial.mAdUnit.unitName + " failed to load: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Shows a loaded copy of the unit. As on the Tencent side, the listener hears of success when
     * the shown ad is closed, and the copy reloads itself; false when no copy is ready.
     */
    public boolean presentInterstitialAd(Activity activity, DMAdUnit adUnit, final DMAdDefine.AdvertiseListener listener) {
        // The list is null for an unknown unit id or before createAds, and then nothing is shown.
        ArrayList<DMAdInterstitial> list = mInterstitialMap.get(adUnit.unitId);
        if (list == null || activity == null) {
            return false;
        }
        // The first loaded copy in list order is used.
        for (final DMAdInterstitial interstitial : list) {
            if (interstitial.isLoad) {
                // An AdMob full screen ad shows once, so the copy is marked used before showing.
                interstitial.isLoad = false;
                interstitial.mInterstitialAd.setFullScreenContentCallback(
                        new FullScreenCallback(adUnit, listener) {
                            @Override
                            void reload() {
                                // Reloads with the manager's context, not the activity the ad was
                                // shown in.
                                loadInterstitial(DMAdvertiseManager.sharedInstance().mContext, interstitial);
                            }
                        });
                // true means the show was started. The listener's success only comes on dismiss.
                interstitial.mInterstitialAd.show(activity);
                return true;
            }
        }
        return false;
    }

    // MARK: - 激励
    private void loadReward(Context context, final DMAdReward reward) {
        reward.isLoad = false;
        RewardedAd.load(context, reward.mAdUnit.unitId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        reward.mRewardedAd = rewardedAd;
                        reward.isLoad = true;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, "admob reward " + reward.mAdUnit.unitName + " failed to load: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * Same rules as the interstitial: success is told on close after the ad was shown.
     */
    public boolean presentRewardAd(Activity activity, DMAdUnit adUnit, final DMAdDefine.AdvertiseListener listener) {
        ArrayList<DMAdReward> list = mRewardMap.get(adUnit.unitId);
        if (list == null || activity == null) {
            return false;
        }
        for (final DMAdReward reward : list) {
            if (reward.isLoad) {
                reward.isLoad = false;
                reward.mRewardedAd.setFullScreenContentCallback(
                        new FullScreenCallback(adUnit, listener) {
                            @Override
                            void reload() {
                                loadReward(DMAdvertiseManager.sharedInstance().mContext, reward);
                            }
                        });
                // Earning the reward is only logged. The listener gets success on close whether or
                // not the reward was earned.
                reward.mRewardedAd.show(activity, rewardItem ->
                        Log.i(TAG, "admob reward " + reward.mAdUnit.unitName + " earned"));
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a shown full screen ad to the listener when it closes, and starts the next load.
     */
    private abstract static class FullScreenCallback extends FullScreenContentCallback {
        private final DMAdUnit mAdUnit;
        private final DMAdDefine.AdvertiseListener mListener;
        /**
         * Set when the ad is really on screen. Only then does a dismiss count as success.
         */
        private boolean isExposure = false;

        FullScreenCallback(DMAdUnit adUnit, DMAdDefine.AdvertiseListener listener) {
            mAdUnit = adUnit;
            mListener = listener;
        }

        abstract void reload();

        @Override
        public void onAdShowedFullScreenContent() {
            isExposure = true;
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.i(TAG, "admob onAdDismissedFullScreenContent: " + mAdUnit.unitName);
            // Reset so that one showing is reported at most once.
            if (isExposure) {
                isExposure = false;
                if (mListener != null) {
                    mListener.successBlock(mAdUnit);
                }
            }
            // Every dismiss reloads, whether or not the ad was reported as shown, because isLoad
            // was already cleared before show.
            reload();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            if (mListener != null) {
                mListener.failureBlock("admob " + mAdUnit.unitName + " failed to show: " + adError.getMessage());
            }
            // A failed show also reloads, so the copy is not left empty with isLoad false.
            reload();
        }
    }

    // MARK: - 原生
    private void loadNative(Context context, final DMAdNative nativeAd) {
        // Same flag rule as the full screen loads: false until an ad arrives, and it stays false
        // after a failure.
        nativeAd.isLoad = false;
        AdLoader adLoader = new AdLoader.Builder(context, nativeAd.mAdUnit.unitId)
                .forNativeAd(ad -> {
                    nativeAd.mNativeAd = ad;
                    nativeAd.isLoad = true;
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(TAG, "admob native " + nativeAd.mAdUnit.unitName + " failed to load: " + loadAdError.getMessage());
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hands out a loaded copy of the unit and starts loading its replacement; null when none is
     * ready. The caller owns the returned ad.
     */
    public NativeAd getNativeAd(DMAdUnit adUnit) {
        ArrayList<DMAdNative> list = mNativeMap.get(adUnit.unitId);
        if (list == null) {
            return null;
        }
        for (DMAdNative nativeAd : list) {
            if (nativeAd.isLoad) {
                // Taken before loadNative, which clears isLoad and later replaces mNativeAd on
                // this copy.
                NativeAd ad = nativeAd.mNativeAd;
                loadNative(DMAdvertiseManager.sharedInstance().mContext, nativeAd);
                return ad;
            }
        }
        return null;
    }

    /**
     * A loaded native ad bound into a plain NativeAdView; null when none is ready.
     */
    public NativeAdView getNativeAdView(DMAdUnit adUnit) {
        NativeAd ad = getNativeAd(adUnit);
        if (ad == null) {
            return null;
        }
        NativeAdView adView = new NativeAdView(DMAdvertiseManager.sharedInstance().mContext);
        adView.setNativeAd(ad);
        return adView;
    }

    /**
     * Puts a loaded native ad of the unit into the given host view, filling it.
     */
    public boolean presentNativeAd(DMAdUnit adUnit, View view, final DMAdDefine.AdvertiseListener listener) {
        // Checked before an ad is taken, so a host that is not a ViewGroup does not use up a
        // loaded copy.
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        NativeAdView adView = getNativeAdView(adUnit);
        if (adView == null) {
            return false;
        }
        ((ViewGroup) view).addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            // Reported at once on adding, unlike full screen ads, which report on close, and
            // banners, which report on impression.
            listener.successBlock(adUnit);
        }
        return true;
    }

    // MARK: - Banner广告
    /**
     * Builds a banner for the scene's first open AdMob banner unit and adds it to the container.
     * Success is reported on the banner's impression; DM_ANIMATION_FADEIN fades it in.
     */
    public boolean presentBannerAd(
            String sceneName, final RelativeLayout containView,
            RelativeLayout.LayoutParams layoutParams,
            int iWidth, int iHeight,
            int animation, final DMAdDefine.AdvertiseListener listener
    ) {
        // Follows the scene's adUnitOrderArray. Unknown names, closed units and other types are
        // skipped, and the first match wins.
        DMAdUnit bannerUnit = null;
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit != null) {
            for (String name : sceneUnit.adUnitOrderArray) {
                DMAdUnit unit = mAdConfig.getAdUnit(name);
                if (unit != null && unit.isOpen && unit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_BANNER) {
                    bannerUnit = unit;
                    break;
                }
            }
        }
        if (bannerUnit == null) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene=" + sceneName + " has no admob banner");
            }
            return false;
        }
        final DMAdUnit adUnit = bannerUnit;

        // Same sizing rule as the Tencent banner: a positive size overrides the caller's params.
        if (iWidth > 0 || iHeight > 0) {
            // If either size is positive both replace the params. For example, 320 and 0 gives
            // params of 320 by 0 and a standard AdSize.BANNER, because a custom size needs both
            // sizes positive.
            layoutParams.width = iWidth;
            layoutParams.height = iHeight;
        }

        // One banner per unit id: the older one is detached and destroyed first.
        AdView adView = mBannerMap.get(adUnit.unitId);
        if (adView != null) {
            // Detached before destroy so the old banner does not stay in its container.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.destroy();
        }

        adView = new AdView(containView.getContext());
        // A custom AdSize only when both sizes are positive, e.g. 300 and 250 gives AdSize(300,
        // 250) in dp.
        adView.setAdSize(iWidth > 0 && iHeight > 0 ? new AdSize(iWidth, iHeight) : AdSize.BANNER);
        adView.setAdUnitId(adUnit.unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "admob presentBannerAd onAdFailedToLoad: " + loadAdError.getMessage());
                if (listener != null) {
                    listener.failureBlock("Banner Failed To Load");
                }
            }

            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.successBlock(adUnit);
                }
            }
        });
        // Added, and faded in, before loadAd, so the fade starts before the ad content arrives.
        containView.addView(adView, layoutParams);

        // 入场动画
        if (animation == DMAdDefine.DM_ANIMATION.DM_ANIMATION_FADEIN) {
            DMAdUtility.fadeIn(adView);
        }
        adView.loadAd(new AdRequest.Builder().build());
        // Stored after the load starts and replaces the destroyed banner's entry.
        mBannerMap.put(adUnit.unitId, adView);
        return true;
    }

    /**
     * Detaches, destroys and drops from mBannerMap the AdMob banners inside the container.
     */
    public void removeBannerAd(RelativeLayout containView) {
        // The whole tree is collected first, so banners nested deeper are found and removing views
        // does not disturb the walk.
        ArrayList<View> childViewList = DMAdUtility.getAllChildViews(containView);
        for (View childView : childViewList) {
            if (childView instanceof AdView) {
                ViewGroup parent = (ViewGroup) childView.getParent();
                if (parent != null) {
                    parent.removeView(childView);
                }
                ((AdView) childView).destroy();
                // Drops the entry mapped to this view. An AdView not in the map is still detached
                // and destroyed.
                mBannerMap.values().remove(childView);
            }
        }
    }
}
