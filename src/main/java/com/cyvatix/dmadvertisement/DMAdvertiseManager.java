/*
 * Coordinates full-screen, banner and feed advertisements across an AdMob sub-manager and a
 * Tencent sub-manager, reached through one shared instance. init builds a config from a cached
 * download or, failing that, from a project file of the same name, creates the sub-managers, and
 * then starts a download whose changed content is applied later on the main looper through a
 * reload message. Each present, load or get call looks up a scene by name, passes open,
 * probability and delay gates, then walks the scene's ordered unit names and hands matching open
 * units to the right sub-manager. The config, the isOpen flag, the mute flag and the probability
 * vector are shared by all calls, and init must run before any of them because they read mAdConfig
 * directly.
 */
package com.cyvatix.dmadvertisement;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.cyvatix.dmadvertisement.admob.DMAdmobManager;
import com.cyvatix.dmadvertisement.adtencent.DMTencentManager;
import com.cyvatix.dmadvertisement.config.DMAdConfig;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.dmadvertisement.model.DMSceneUnit;
import com.cyvatix.dmadvertisement.util.DMAdDownloader;
import com.cyvatix.dmadvertisement.util.DMAdUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class DMAdvertiseManager {
    private static final String TAG = "DMAdvertisement";
    /**
     * Message codes for mHandler: one swaps in a downloaded config, the other runs a full-screen
     * presentation whose scene asked for a delay.
     */
    private static final int DM_RELOAD_AD = 0x123;
    private static final int DM_DELAY_AD = 0x456;

    public Context mContext ;
    /**
     * Global mute wish, true until setAdMuted changes it; before each AdMob presentation it is
     * combined with the scene's own isMute, so either one being true mutes.
     */
    public boolean mMuted = true;
    /**
     * Master gate checked first by the present and get calls; set by init, and cleared when no
     * project config exists or by close.
     */
    private boolean isOpen ;
    private DMAdConfig mAdConfig;
    private DMAdmobManager mAdmobManager = null;
    private DMTencentManager mTencentManager = null;
    /**
     * Names of probability scenes that won their last roll. A scene found here is refused on its
     * next request and removed, so it cannot show twice in a row: show, refuse, then roll again.
     */
    private Vector<String> mProbabilityVector = new Vector<String>();

    // Single
    private static DMAdvertiseManager mInstance;
    /**
     * Lazily builds the single instance; the second null check inside the lock stops two threads
     * racing on the first call from each creating one.
     */
    public static DMAdvertiseManager sharedInstance() {
        if (mInstance == null) {
            synchronized (DMAdvertiseManager.class) {
                if (mInstance == null) {
                    mInstance = new DMAdvertiseManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * Private so sharedInstance is the only way to obtain the manager.
     */
    private DMAdvertiseManager() {
    }

    /**
     * Bound to the main looper, so reloads and delayed presentations run on the UI thread
     * whichever thread sent the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Reload runs on the main looper after a newer config arrives, swapping it in,
            // rebuilding the sub managers and re-applying the stored mute state.
            if (message.what == DM_RELOAD_AD) {
                mAdConfig = (DMAdConfig) message.obj;
                createAds();
                setAdMuted(mMuted);
            }
            // Unpacks the map built by presentFullScreenAD under fixed keys; a missing scene or a
            // failed cast is only logged, and the listener is not told.
            if (message.what == DM_DELAY_AD) {
                try {
                    HashMap<String, Object> map = (HashMap<String, Object>) message.obj;
                    DMSceneUnit sceneUnit = (DMSceneUnit)(map.get("SceneUnit"));
                    Activity activity = (Activity) map.get("Activity");
                    View view = (View) map.get("View");
                    DMAdDefine.AdvertiseListener listener = (DMAdDefine.AdvertiseListener) map.get("Listener");
                    if (sceneUnit != null) {
                        // Open and probability gates were passed when the request was queued, so
                        // only the per-unit walk runs now.
                        presentFullScreenADInternal(sceneUnit, activity, view, listener);
                    } else {
                        Log.i(TAG, "handleMessage: delayed fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "handleMessage: delayed fail");
                }
            }

        }
    };

    // 读config配置文件, 获取广告默认配置， 从网络获取广告配置
    public void init(Context context, String configURL, boolean isOpen) {
        // When closed, an empty config is still stored so mAdConfig is non-null, but mContext
        // stays unset and no download starts.
        this.isOpen = isOpen;
        DMAdConfig newConfig = new DMAdConfig();
        if (isOpen == false) {
            Log.i(TAG, "advertisement is closed.");
            mAdConfig = newConfig;
            return;
        }
        mContext = context;
        String fileName = DMAdUtility.fileName(configURL);
        // The first returned directory is the primary external one; the download below writes to
        // this same file, so the next init reads it as the cache.
        File[] extFiles = context.getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        File downloadFile = new File(extFiles[0], fileName);
        boolean result = false;
        String state = "";
        // A cached download wins over the project file; it is only used when it exists, reads to a
        // non-null string and parses successfully.
        if (downloadFile.exists()) {
            String json = DMAdUtility.getConfigFileString(downloadFile);
            if (json != null) {
                Log.i(TAG, "json Str --- " + json);
                result = newConfig.serializeJsonString(json);
                // Assigned even if parsing failed; the fallback below then replaces it with a
                // fresh parse of the project file.
                mAdConfig = newConfig;
                state = "cache";
            }
        }
        if (result == false) {
            // Falls back to a config of the same file name read through the context.
            String json = DMAdUtility.getConfigFileString(context, fileName);
            if (json == null) {
                Log.i(TAG, "project config file " + fileName + " is not exist!");
                // Without a project config the manager turns itself off and returns before the
                // download, so no remote config is fetched in this case.
                this.isOpen = false;
                return;
            }
            Log.i(TAG, "json Str --- " + json);
            result = newConfig.serializeJsonString(json);
            mAdConfig = newConfig;
            state = "project";
        }

        // Sub-managers are only built from a config that parsed; a failed project parse still lets
        // the download below run and maybe supply a good one.
        if (result == true) {
            Log.i(TAG, "init: init from " + state);
            createAds();
        }
        // The callback returns true only when a reload was scheduled: a failed download, unchanged
        // content or unparsable content all return false.
        DMAdDownloader.download(context, configURL, downloadFile, (isSuccess, content) -> {
            if (isSuccess == false) {
                return false;
            }
            // isSame marks content matching what was already there, so only changed configs
            // trigger a reload.
            if (!content.isSame) {
                // 重新初始化
                DMAdConfig config = new DMAdConfig();
                boolean initResult = config.serializeJsonString(content.data);
                if (initResult == true) {
                    // The download callback may run off the main thread, so the new config and
                    // SDK re-creation are handed to the main-thread handler rather than done here.
                    mHandler.sendMessage(mHandler.obtainMessage(DM_RELOAD_AD, config));
                    Log.i(TAG, "init: Download file success! reinitialize" + " from url " + configURL);
                    return true;
                }
            }
            return false;
        });

    }

    // 停用
    public void close() {
        // Every public gate checks isOpen, so calls fail from here on; only the AdMob manager
        // reference is dropped, and the Tencent one is kept, so removeBannerAd can still reach it.
        isOpen = false;
        mAdmobManager = null;
    }


    // Create Sub Manager, Init ad sdk
    private void createAds() {

        // google 广告
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Runs on every createAds call, including reloads, before the config check; the reload
        // handler reapplies the stored mute state right afterwards.
        MobileAds.setAppVolume(0.0f);

        // A reload arriving after close still reaches this point, initializes the Google SDK, then
        // stops here without building sub-managers.
        if (mAdConfig == null || isOpen == false) {
            return;
        }
        // Each call builds new sub-managers from the current config; when a provider is off, its
        // field keeps whatever manager an earlier call left there.
        if (mAdConfig.isAdMobOpen()) {
            mAdmobManager = new DMAdmobManager();
            mAdmobManager.init(mAdConfig);
            mAdmobManager.createAds();
        } else {
            Log.i(TAG, "createAds: admob is not open = " + mAdConfig.getAdMobAppid());
        }

        if (mAdConfig.isTencentOpen()) {
            mTencentManager = new DMTencentManager();
            mTencentManager.init(mAdConfig);
            mTencentManager.createAds();
        } else {
            Log.i(TAG, "createAds: tencent is not open = " + mAdConfig.getTencentAppid());
        }

    }

    /**
     * The wish is stored only while ads and AdMob are both open, so calls before init or with
     * AdMob off leave mMuted unchanged.
     */
    public void setAdMuted(boolean muted) {
        if (isOpen == false) {
            Log.i(TAG, "setAdMuted: advertisement is closed.");
            return;
        }
        if (mAdConfig.isAdMobOpen() == false) {
            Log.i(TAG, "setAdMuted: advertisement admob is closed.");
            return;
        }
        mMuted = muted;
        if (mAdmobManager != null) {
            if (muted) {
                mAdmobManager.mute();
            } else {
                mAdmobManager.unMute();
            }
        }
    }



    // 只显示sceneName下打开的ad，失败时通过listener.failureBlock返回原因
    public void presentFullScreenAD(String sceneName, Activity rootAC, final DMAdDefine.AdvertiseListener listener) {
        // Passes no view, so an AdMob native unit in the scene fails with the need-view message.
        presentFullScreenAD(sceneName, rootAC, null, listener);
    }

    /**
     * Gates run in order: global open, scene exists, scene open, probability roll, then an
     * immediate or delayed presentation; each refusal goes to failureBlock and returns.
     */
    public void presentFullScreenAD(String sceneName, Activity activity, View katiVideoPlayer, final DMAdDefine.AdvertiseListener listener) {
        if (isOpen == false) {
            if (listener != null) {
                listener.failureBlock("advertisement is closed.");
            }
            return;
        }
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit == null) {
            if (listener != null) {
                listener.failureBlock("sceneName = " + sceneName + " is not found");
            }
            return;
        }
        if (!sceneUnit.isOpen) {
            if (listener != null) {
                listener.failureBlock("sceneName = " + sceneName + " is closed");
            }
            return;
        }

        // Probabilities of 1 or more skip the roll and never touch mProbabilityVector.
        if (sceneUnit.probability < 1) {  // 概率存在
            boolean isShow = false;
            double randomNum = new Random().nextDouble();  // 范围0-1
            // Example with probability 0.3: a roll of 0.2 shows the ad and records the scene; the
            // next request fails whatever it rolls and clears the record; the one after rolls
            // again.
            if (randomNum <= sceneUnit.probability && mProbabilityVector.contains(sceneName) == false) {
                isShow = true;
                mProbabilityVector.add(sceneName);
            }
            if (!isShow) {
                mProbabilityVector.remove(sceneName);
                if (listener != null) {
                    listener.failureBlock("sceneName = " + sceneName + " probability should not show.");
                }
                return;
            }
        }

        // Delay is in seconds; the scene, activity, view and listener travel in the message and
        // stay referenced until it runs.
        if (sceneUnit.delayed > 0.0f) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("SceneUnit", sceneUnit);
            map.put("Activity", activity);
            map.put("View", katiVideoPlayer);
            map.put("Listener", listener);
            Message message = new Message();
            message.what = DM_DELAY_AD;
            message.obj = map;
            // Seconds to milliseconds, rounded: 1.5 gives 1500 ms, 0.0004 gives 0 ms, which still
            // goes through the handler.
            int delay = Math.round(sceneUnit.delayed * 1000.0f);
            mHandler.sendMessageDelayed(message, delay);
        } else {
            presentFullScreenADInternal(sceneUnit, activity, katiVideoPlayer, listener);
        }
    }

    /**
     * Tries the scene's units in order and stops at the first the sub-manager reports as shown. A
     * unit whose provider is closed gets its own failureBlock and the walk continues, so one
     * request can produce several failure calls before a final one.
     */
    private void presentFullScreenADInternal(DMSceneUnit sceneUnit, Activity activity, View katiVideoPlayer, final DMAdDefine.AdvertiseListener listener) {
        boolean isShow = false;
        DMAdUnit adUnit = null;
        String unitName = "none";
        if (sceneUnit.isOpen) {             // 判断被打开
            for (int i = 0; i < sceneUnit.adUnitOrderArray.size(); ++i) {
                unitName = sceneUnit.adUnitOrderArray.get(i);
                adUnit = mAdConfig.getAdUnit(unitName);
                if (adUnit != null && adUnit.isOpen) {
                    if (adUnit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_INTERSTITIAL) {     // Admob 插页
                        if (mAdConfig.isAdMobOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement admob is closed.");
                            }
                            continue;
                        }
                        // The sub-manager's mute state is set right before each AdMob presentation
                        // because it is shared by all scenes.
                        if (sceneUnit.isMute || mMuted) {
                            mAdmobManager.mute();
                        } else {
                            mAdmobManager.unMute();
                        }
                        isShow = mAdmobManager.presentInterstitialAd(activity, adUnit, listener);

                    } else if (adUnit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_REWARD) { // 激励
                        if (mAdConfig.isAdMobOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement admob is closed.");
                            }
                            continue;
                        }
                        if (sceneUnit.isMute || mMuted) {
                            mAdmobManager.mute();
                        } else {
                            mAdmobManager.unMute();
                        }
                        isShow = mAdmobManager.presentRewardAd(activity, adUnit, listener);

                    } else if (adUnit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_NATIVE) { // 原生
                        if (mAdConfig.isAdMobOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement admob is closed.");
                            }
                            continue;
                        }
                        if (sceneUnit.isMute || mMuted) {
                            mAdmobManager.mute();
                        } else {
                            mAdmobManager.unMute();
                        }
                        // A missing view ends the whole call here, skipping the remaining units
                        // and the final failure report below.
                        if (katiVideoPlayer == null) {
                            if (listener != null) {
                                listener.failureBlock("advertisement admob present native need view, place use [ presentFullScreenADInternal ] ");
                            }
                            return;
                        }
                        isShow = mAdmobManager.presentNativeAd(adUnit, katiVideoPlayer, listener);

                    } else if (adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_INTERSTITIAL) {        // 腾讯插页
                        if (mAdConfig.isTencentOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement tencent is closed.");
                            }
                            continue;
                        }
                        // Tencent presentations are keyed by scene name as well as unit, matching
                        // the load methods that preload per scene.
                        isShow = mTencentManager.presentInterstitial(sceneUnit.sceneName, adUnit, listener);

                    } else if (adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_REWARD_VIDEO) {            // 腾讯激励
                        if (mAdConfig.isTencentOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement tencent is closed.");
                            }
                            continue;
                        }
                        isShow = mTencentManager.presentRewardAd(sceneUnit.sceneName, adUnit, listener);

                    }
                    if (isShow == true) {
                        break;
                    }
                }
            }
        }

        // The reason comes from the last unit examined. For order [A, B] where A is not ready and
        // B is unknown, the message names B; an empty order array leaves unitName as "none".
        if (isShow == false) {
            if (listener != null) {
                if (!sceneUnit.isOpen) {
                    listener.failureBlock("sceneName = " + sceneUnit.sceneName + " ad is not open");
                } else if (adUnit == null) {
                    listener.failureBlock("unit = " + unitName + " is not exist");
                } else if (!adUnit.isOpen) {
                    listener.failureBlock("unit = " + adUnit.unitName + " is not exist");
                } else {
                    listener.failureBlock("sceneName = " + sceneUnit.sceneName + " ad is not ready");
                }
            }
        }
    }





    // 腾讯广告
    // 插页预加载
    public void loadTencentInterstitialAD(String sceneName, Activity activity, final DMAdDefine.AdvertiseLoadListener listener) {
        // Preloads every open Tencent interstitial unit of the scene, in scene order, as one list;
        // every early return here is silent and the listener is not called.
        if (mAdConfig.isTencentOpen() == false) {
            return;
        }
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit == null || !sceneUnit.isOpen) {
            return;
        }
        ArrayList<DMAdUnit> unitList = new ArrayList<DMAdUnit>();
        for (int i = 0; i < sceneUnit.adUnitOrderArray.size(); ++i) {
            String unitName = sceneUnit.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null && adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_INTERSTITIAL && adUnit.isOpen) {
                unitList.add(adUnit);
            }
        }
        mTencentManager.createAndLoadInterstitial(sceneName, unitList, activity, listener);
    }

    // 问题：这个方法，需要提前加载，不方便满足 presentFullScreenAD 模式，现在使用时需要特别注意！
    public void loadTencentRewardAd(String sceneName, final DMAdDefine.AdvertiseLoadListener listener) {
        if (mAdConfig.isTencentOpen() == false) {
            Log.i(TAG, "loadTencentRewardVideoAD: advertisement tencent is closed.");
            return;
        }
        if (this.mContext == null) {
            Log.i(TAG, "loadTencentRewardVideoAD: advertisement context is null.");
            return;
        }
        // 获取激励视频信息unitID
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit == null || !sceneUnit.isOpen) {
            return;
        }
        ArrayList<DMAdUnit> unitList = new ArrayList<DMAdUnit>();
        for (int i = 0; i < sceneUnit.adUnitOrderArray.size(); ++i) {
            String unitName = sceneUnit.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null && adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_REWARD_VIDEO && adUnit.isOpen) {
                unitList.add(adUnit);
            }
        }
        mTencentManager.createAndLoadRewardAd(sceneName, unitList, this.mContext, listener);
    }

    // 这种原生类型，自动监听消息，返回广告view获取
    public void loadTencentNativeExpressAD(String sceneName, int width, int height, final DMAdDefine.AdvertiseLoadListener listener) {
        if (mAdConfig.isTencentOpen() == false) {
            Log.i(TAG, "loadTencentNativeExpressAD: advertisement tencent is closed.");
            return;
        }
        if (this.mContext == null) {
            Log.i(TAG, "loadTencentNativeExpressAD: advertisement context is null.");
            return;
        }
        // 获取原生bannel广告信息unitID
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit == null || !sceneUnit.isOpen) {
            return;
        }
        ArrayList<DMAdUnit> unitList = new ArrayList<DMAdUnit>();
        for (int i = 0; i < sceneUnit.adUnitOrderArray.size(); ++i) {
            String unitName = sceneUnit.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null && adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_NATIVE_EXPRESS && adUnit.isOpen) {
                unitList.add(adUnit);
            }
        }
        mTencentManager.createAndLoadNativeExpressAD(sceneName, unitList, mContext, width, height, listener);
    }

    // 这种原生类型， 去获取广告数据，使用广告数据获取view
    public void loadTencentNativeAD(String sceneName, final DMAdDefine.AdvertiseLoadListener listener) {
        if (mAdConfig.isTencentOpen() == false) {
            Log.i(TAG, "loadTencentNativeAD: advertisement tencent is closed.");
            return;
        }
        if (this.mContext == null) {
            Log.i(TAG, "loadTencentNativeAD: advertisement context is null.");
            return;
        }
        // 获取原生广告信息unitID
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit == null || !sceneUnit.isOpen) {
            return;
        }
        ArrayList<DMAdUnit> unitList = new ArrayList<DMAdUnit>();
        for (int i = 0; i < sceneUnit.adUnitOrderArray.size(); ++i) {
            String unitName = sceneUnit.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null && adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_NATIVE_UNIFIED && adUnit.isOpen) {
                unitList.add(adUnit);
            }
        }
        mTencentManager.createAndLoadNativeUnifiedAD(sceneName, unitList, mContext, listener);
    }


    // 横幅广告
    public boolean presentBannerAd(String sceneName, Activity activity, RelativeLayout containView, RelativeLayout.LayoutParams layoutParams, int animation, final DMAdDefine.AdvertiseListener listener) {
        // Passes -1 for width and height, leaving the banner size to the sub-manager.
        return presentBannerAd(sceneName, activity, containView, layoutParams, -1, -1, animation, listener);
    }
    // 设置横幅固定大小
    public boolean presentBannerAd(String sceneName, Activity activity, RelativeLayout containView,
                                                RelativeLayout.LayoutParams layoutParams, int iWidth, int iHeight,
                                                int animation, final DMAdDefine.AdvertiseListener listener) {
        if (isOpen == false) {
            if (listener != null) {
                listener.failureBlock("advertisement is closed.");
            }
            return false;
        }
        DMSceneUnit sceneUnit = mAdConfig.getSceneUnit(sceneName);
        if (sceneUnit == null) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene = " + sceneName + " is not exist!");
            }
            return false;
        }
        if (sceneUnit.isOpen == false) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene = " + sceneName + " is not open");
            }
            return false;
        }
        // An empty order array gets its own message instead of the generic one at the end.
        if (sceneUnit.adUnitOrderArray.size() == 0) {
            if (listener != null) {
                listener.failureBlock("DMAdvertisementBanner scene = " + sceneName + " is no adUnit");
            }
            return false;
        }
        // Only the first open banner unit of either provider is used, and its result is returned
        // directly, so a false result does not fall back to later units.
        for (int i = 0; i < sceneUnit.adUnitOrderArray.size(); ++i) {
            String unitName = sceneUnit.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null) {
                if (adUnit.isOpen) {
                    if (adUnit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_BANNER) {
                        if (mAdConfig.isAdMobOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement admob is closed.");
                            }
                            return false;
                        }
                        return mAdmobManager.presentBannerAd(sceneName, containView, layoutParams, iWidth, iHeight, animation, listener);

                    } else if (adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_BANNER) {
                        if (mAdConfig.isTencentOpen() == false) {
                            if (listener != null) {
                                listener.failureBlock("advertisement tencent is closed.");
                            }
                            return false;
                        }
                        return mTencentManager.presentBannerAd(sceneName, activity, containView, layoutParams, iWidth, iHeight, animation, listener);

                    }
                }
            }
        }
        // Reached when no unit is an open AdMob or Tencent banner.
        if (listener != null) {
            listener.failureBlock("Banner is not exist!");
        }
        return false;
    }

    /**
     * Asks both sub-managers, since the banner in this container may come from either, and either
     * may never have been created.
     */
    public void removeBannerAd(RelativeLayout containView) {
        if (mAdmobManager != null) {
            mAdmobManager.removeBannerAd(containView);
        }
        if (mTencentManager != null) {
            mTencentManager.removeBannerAd(containView);
        }
    }


    // 原生
    public NativeAdView getAdmobFeedsAdView(String sceneName) {
        // Unlike presentFullScreenAD this returns null with only a log line, since there is no
        // listener.
        if (isOpen == false) {
            Log.i(TAG, "advertisement is closed.");
            return null;
        }
        if (mAdConfig.isAdMobOpen() == false) {
            Log.i(TAG, "advertisement admob is closed.");
            return null;
        }
        DMSceneUnit scene = mAdConfig.getSceneUnit(sceneName);
        if (scene == null || !scene.isOpen) {
            Log.i(TAG, "getFeedsAd: scene is null or is not open");
            return null;
        }
        if (scene.isMute || mMuted) {
            mAdmobManager.mute();
        } else {
            mAdmobManager.unMute();
        }
        // Tries each AdMob native unit in order and returns the first non-null view; null when
        // none yields one.
        for (int i = 0; i < scene.adUnitOrderArray.size(); ++i) {
            String unitName = scene.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null) {
                NativeAdView adView = null;
                if (adUnit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_NATIVE) {
                    adView = mAdmobManager.getNativeAdView(adUnit);
                }
                if (adView != null) {
                    return adView;
                }
            }
        }
        return null;
    }

    public NativeAd getAdmobFeedsAd(String sceneName) {
        if (isOpen == false) {
            Log.i(TAG, "advertisement is closed.");
            return null;
        }
        if (mAdConfig.isAdMobOpen() == false) {
            Log.i(TAG, "advertisement admob is closed.");
            return null;
        }
        DMSceneUnit scene = mAdConfig.getSceneUnit(sceneName);
        if (scene == null || !scene.isOpen) {
            Log.i(TAG, "getFeedsAd: scene is null or is not open");
            return null;
        }
        if (scene.isMute || mMuted) {
            mAdmobManager.mute();
        } else {
            mAdmobManager.unMute();
        }
        // Returns the first AdMob native unit's result even when it is null; later native units
        // are not tried.
        for (int i = 0; i < scene.adUnitOrderArray.size(); ++i) {
            String unitName = scene.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null && adUnit.unitType == DMAdDefine.DMUnitType.ADMOB_AD_NATIVE) {
                return  mAdmobManager.getNativeAd(adUnit);
            }
        }
        return null;
    }

    public NativeExpressADView getTencentFeedsAdView(String sceneName) {
        if (isOpen == false) {
            Log.i(TAG, "advertisement is closed.");
            return null;
        }
        if (mAdConfig.isTencentOpen() == false) {
            Log.i(TAG, "advertisement tencent is closed.");
            return null;
        }
        DMSceneUnit scene = mAdConfig.getSceneUnit(sceneName);
        if (scene == null || !scene.isOpen) {
            Log.i(TAG, "getFeedsAd: scene is null or is not open");
            return null;
        }
        // Every native-express unit looks up the same scene name, so a null from the first one is
        // repeated for the rest and the method returns null.
        for (int i = 0; i < scene.adUnitOrderArray.size(); ++i) {
            String unitName = scene.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null) {
                NativeExpressADView adView = null;
                if (adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_NATIVE_EXPRESS) {
                    adView = mTencentManager.getNativeExpressADView(sceneName);
                }
                if (adView != null) {
                    return adView;
                }
            }
        }
        return null;
    }

    public NativeUnifiedADData getTencentFeedsAd(String sceneName) {
        if (isOpen == false) {
            Log.i(TAG, "advertisement is closed.");
            return null;
        }
        if (mAdConfig.isTencentOpen() == false) {
            Log.i(TAG, "advertisement tencent is closed.");
            return null;
        }
        DMSceneUnit scene = mAdConfig.getSceneUnit(sceneName);
        if (scene == null || !scene.isOpen) {
            Log.i(TAG, "getFeedsAd: scene is null or is not open");
            return null;
        }
        // The unit only has to exist and be unified-native; the data itself is fetched by scene
        // name from what loadTencentNativeAD loaded.
        for (int i = 0; i < scene.adUnitOrderArray.size(); ++i) {
            String unitName = scene.adUnitOrderArray.get(i);
            DMAdUnit adUnit = mAdConfig.getAdUnit(unitName);
            if (adUnit != null && adUnit.unitType == DMAdDefine.DMUnitType.TENCENT_AD_NATIVE_UNIFIED) {
                return mTencentManager.getNativeUnifiedAD(sceneName);
            }
        }
        return null;
    }
}
