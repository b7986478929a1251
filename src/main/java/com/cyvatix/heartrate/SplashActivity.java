/*
 * Full-screen splash ad screen. On creation it notes the time and fetches an ad into the container
 * with a fetch delay of 0. It finishes either when the ad is dismissed, or, when no ad comes, at
 * least mMinSplashTimeWhenNoAD milliseconds after the fetch started. Back and home key codes are
 * consumed so the user cannot leave early. Pending handler callbacks are cleared on destroy, so a
 * delayed finish never runs after the activity is gone.
 */
package com.cyvatix.heartrate;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashActivity extends BaseActivity implements SplashADListener {

    private static final String TAG = "SplashActivity";
    private static final String mPosID = "YOUR_SPLASH_POS_ID";
    private SplashAD mSplashAD;
    private ViewGroup mContainer;
    /**
     * next() finishes only when this is already true. Otherwise it sets it and waits for a second
     * call.
     */
    private boolean mCanJump = false;

    /**
     * 无广告时开屏页的最短停留时间，单位为毫秒
     */
    private int mMinSplashTimeWhenNoAD = 2000;
    /**
     * Start of the fetch, used by onNoAD to work out how long the screen has already been shown.
     */
    private long mFetchSplashADTime = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed finish posted by onNoAD if the activity is destroyed first.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContainer = findViewById(R.id.splash_container);
        mFetchSplashADTime = System.currentTimeMillis();

        fetchSplashAD(this, mContainer, mPosID, this, 0);
    }

    /**
     * 拉取开屏广告并全屏展示在容器中。
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity,
                               ViewGroup adContainer,
                               String posId,
                               SplashADListener adListener,
                               int fetchDelay) {
        mSplashAD = new SplashAD(activity, posId, adListener, fetchDelay);
        mSplashAD.fetchFullScreenAndShowIn(adContainer);
    }

    /**
     * 用一个变量来控制当前开屏页面是否可以跳转
     */
    private void next() {
        if (mCanJump) {
            this.finish();
        } else {
            mCanJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for these key codes marks the event as handled, so the default back
        // handling does not close the splash screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i(TAG, "SplashADTick - " + millisUntilFinished + "ms");
    }

    @Override
    public void onADExposure() {
        Log.i(TAG, "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        Log.i(TAG, "SplashADLoaded");
    }

    @Override
    public void onADDismissed() {
        Log.i(TAG, "SplashADDismissed");
        // Setting the flag first means the next() call below always finishes the activity.
        mCanJump = true;
        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(TAG, String.format("SplashADLoadFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
        long loadAdOrTickDelay = System.currentTimeMillis() - mFetchSplashADTime;
        // 无广告时，从开始拉取广告算起至少停留mMinSplashTimeWhenNoAD毫秒再结束开屏页
        long delay = loadAdOrTickDelay > mMinSplashTimeWhenNoAD ? 0 : mMinSplashTimeWhenNoAD - loadAdOrTickDelay;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        }, delay);
    }

    @Override
    public void onADPresent() {
        Log.i(TAG, "SplashADPresent");
    }

    @Override
    public void onADClicked() {
        // Logs the click URL from the ad's extension map when that map exists, and an empty string
        // otherwise.
        Log.i(TAG, "SplashADClicked clickUrl: " + (mSplashAD.getExt() != null ? mSplashAD.getExt().get("clickUrl") : ""));
    }
}
