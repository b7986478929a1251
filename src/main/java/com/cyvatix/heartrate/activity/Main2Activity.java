/*
 * Runs one camera-based heart-rate measurement screen: onCreate starts HeartRateDetect on a
 * transparent preview surface with this activity as its callback, and the callbacks drive the
 * progress ring, the rate text, an optional beat sound and a scrolling curve. Curve samples flow
 * through addCurveData, which keeps a 150-slot window and rescales it to the view height, while
 * nonzero samples also accumulate in mList and are joined into mListLine. When detection reports
 * STOPPED, the shown rate and joined curve go to ResultActivity; the back button, back key,
 * screen-off and home events stop detection and close the screen instead. A wake lock is held
 * between onResume and onPause, and the screen listener registered in onCreate is unregistered in
 * onDestroy.
 */
package com.cyvatix.heartrate.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.util.BroadcastReceiverListener;
import com.cyvatix.heartrate.util.HTUtils;
import com.cyvatix.heartrate.view.CurView;
import com.cyvatix.heartratedetect.HeartRateDetect;
import com.cyvatix.heartratedetect.IHeartRateDetect;
import com.cyvatix.heartratedetect.STATE;

import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends BaseActivity implements View.OnClickListener, IHeartRateDetect{
    private RoundView mRoundView;
    private STATE state;
    private ImageButton mBtmBack;
    private CheckBox mSound;
    private CurView mCurView;
    private TextView mTv_Heart_Hint;
    /**
     * True plays a beat sound on each rate update; the sound checkbox sets it to the opposite of
     * its checked state, so checking the box mutes.
     */
    private boolean soundFlag = true;
    private BroadcastReceiverListener mScreenListener;

    /**
     * Curve window size, used for both buffers, for the CurView setup and as the cap on mPointNum.
     */
    private final int maxPointsNum = 150;
    /**
     * Raw samples, oldest first; a zero marks a slot with no sample and is skipped when the range
     * is found.
     */
    double yv[] = new double[maxPointsNum];
    /**
     * Screen y positions computed from yv on every sample and handed to CurView.
     */
    double yv0[] = new double [maxPointsNum];
    /**
     * Number of real samples in the window, from 0 up to maxPointsNum.
     */
    private int mPointNum=0;

    private HeartRateDetect heartRateDetect;
    private List<String> mList = new ArrayList<>();
    /**
     * All nonzero curve samples so far joined with ##; this is the line sent to ResultActivity.
     */
    private String mListLine;

    private SurfaceView preview = null;

    private TextView mTV_Heart_Rate = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * 进度条起始角度
     */
    private final float mProgressStartAngle = 30f;

    /**
     * 检测到手指后的起始角度
     */
    private final float mProgressFingerDetectedAngle = 60f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        initConfig();
        initUI();
        initData();
        initEvent();
        initAd();//广告
        setScreenListener();//设置屏幕监听器
    }

    @Override
    public void onHeartRateStart() {
        Log.d("debug", "onHeartRateStart: ");
        mRoundView.setAngle(mProgressFingerDetectedAngle, false);

    }

    @Override
    public void onHeartRateUpdate(int heartRate) {

        Log.d("debug", String.valueOf(heartRate));
        mTV_Heart_Rate.setText(String.valueOf(heartRate));

        // A new MediaPlayer is created for every heart-rate update while sound is on, and released
        // once its sound has played.
        if(soundFlag == true) {
            MediaPlayer mp = MediaPlayer.create(this, R.raw.beating);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }


    }

    @Override
    public void onHeartRateCurveUpdate(float data) {

        addCurveData(data);
        // Zero samples still scroll the curve but are kept out of the saved line; nothing in this
        // class clears mList, so lifting the finger does not reset it.
        if(data != 0) {
            mList.add(String.valueOf(data));
            // The whole list is rejoined on every sample, so mListLine always holds every nonzero
            // sample so far.
            mListLine = convertToDatabaseValue(mList);
            Log.i("Line", "onHeartRateCurveUpdate: " + mListLine);
        }

    }

    @Override
    public void onHeartRateProgressUpdate(float pro) {
        if(state == STATE.RUNNING){ // 仅在状态为RUNNING时触发
            // Maps progress 0 to 1 onto 60 to 360 degrees: 60 + (270 + 60 - 30) × pro = 60 + 300 ×
            // pro, so pro 0.5 gives 210 and pro 1 closes the ring.
            mRoundView.setAngle(mProgressFingerDetectedAngle + (270 + mProgressFingerDetectedAngle-mProgressStartAngle) * pro, false);
        }
    }

    @Override
    public void onFingerAppear() {
        Log.d("debug", "onFingerAppear: ");
        mTv_Heart_Hint.setText(R.string.heart_testting);
        mRoundView.setAngle(mProgressFingerDetectedAngle, false);

    }

    @Override
    public void onFingerDisappear() {
        Log.d("debug", "onFingerDisappear: ");
        // Losing the finger resets hint, rate text, ring and visible curve; the rate text is what
        // onState later sends as the result, so it reads 00 until a new update arrives.
        mTv_Heart_Hint.setText(R.string.put_your_finger_in_cam);
        mTV_Heart_Rate.setText("00");
        mRoundView.setAngle(mProgressStartAngle, false);
        clearCurveData();
    }


    @Override
    public void onHeartRateEnd(Boolean isCompletedProgress) {
        finish();
        Log.d("debug", "onHeartRateEnd: ");
    }

    @Override
    public void onState(STATE state) {
        Log.d("debug", "onState: " + state);
        // On STOPPED the ring is filled, the measurement count is bumped, and the displayed rate
        // text and curve line go to ResultActivity before this screen closes.
        if(state == STATE.STOPPED){
            mRoundView.setAngle(360f, false);
            HTUtils.addMeasuringNumber();
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("HeartRate", mTV_Heart_Rate.getText());
            intent.putExtra("HeartLine", mListLine);
            startActivity(intent);
            finish();
        }
        // Stored after handling so onHeartRateProgressUpdate moves the ring only while the last
        // reported state is RUNNING.
        this.state = state;
    }


    private void initConfig() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but acquired only in onResume and released in onPause, so the screen is
        // kept on only while this activity is in the foreground.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
    }

    private void initUI() {
        mRoundView = findViewById(R.id.main_round_view);
        mBtmBack =  findViewById(R.id.main_back);
        mSound =  findViewById(R.id.main2_sound);
        mCurView = findViewById(R.id.id_view_curView);
        mCurView.InitConfig(maxPointsNum);
        mTV_Heart_Rate = findViewById(R.id.id_tv_heart_rate);
        mTv_Heart_Hint = findViewById(R.id.id_tv_heart_hint);

        preview = findViewById(R.id.id_preview);
        // The camera preview surface is passed to the detector but kept fully transparent, so it
        // is not seen.
        preview.setAlpha(0);

        heartRateDetect = new HeartRateDetect();
        // Detection starts with this activity as the IHeartRateDetect listener, so the callbacks
        // above come from it; every view they touch is looked up before this call.
        heartRateDetect.start(preview, this);
    }

    private void initData() {
        for (int i = 0; i < maxPointsNum; i++) {
            yv[i] = 0;
        }
    }

    private void addCurveData(double y) {
        /**
         * 通过更新yv[i]的值来更新点，接着更新画布
         */
        double max = -1E7, min = 1E7;
        double height = mCurView.getmHeight();
        double startY = 0;
        // Counts real samples, capped at 150 so CurView is never told of more points than the
        // buffer holds.
        mPointNum++;
        if (mPointNum >= maxPointsNum) {
            mPointNum = maxPointsNum;
        }

        // Shifts the window left by one and puts the new sample in the last slot, dropping the
        // oldest.
        for (int i = 1; i < maxPointsNum; i++) {
            yv[i - 1] = yv[i];
        }
        yv[maxPointsNum - 1] = y;

        // The range uses only nonzero slots; if all are zero, max and min keep their sentinels and
        // every slot falls to mid height in the else branch.
        for (int i = 0; i < maxPointsNum; i++) {
            if (yv[i] != 0) {
                if (max < yv[i])
                    max = yv[i];
                if (min > yv[i])
                    min = yv[i];
            }
        }

        // Equal min and max, as with one nonzero sample or a flat signal, would divide by zero
        // below, so every point is drawn at mid height instead.
        if (min == max) {
            for (int i = 0; i < maxPointsNum; i++)
                yv0[i] = (height - startY) / 2d + startY;
        } else {
            double yHeight = height - startY;
            for (int i = 0; i < maxPointsNum; i++) {
                if (yv[i] == 0)
                    yv0[i] = (height + startY) / 2d;
                else {
                    // With startY 0, max maps to height and min to 0: height 200, min 1, max 3 and
                    // a sample of 2 give 200 - 200 × 1 / 2 = 100.
                    yv0[i] = height - yHeight * (max - yv[i]) / (max - min);
                }
            }
        }
        mCurView.fire(yv0, mPointNum);
    }

    private void clearCurveData() {
        // Only the count is reset; yv keeps its old samples, and the next addCurveData shifts them
        // along with the new one.
        mPointNum = 0;
        mCurView.fire(yv0, mPointNum);
    }



    private void initEvent() {
        mBtmBack.setOnClickListener(this);
        mSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    soundFlag = false;
                    Log.i("Sound", "停止播放");
                } else {
                    soundFlag = true;
                    Log.i("Sound", "正在播放");
                }
            }
        });
    }

    private void initAd() {
        // The full-screen ad is shown only from the load success callback; the outcome of showing
        // it is only logged.
        DMAdvertiseManager.sharedInstance().loadTencentInterstitialAD("Start_AD", this, new DMAdDefine.AdvertiseLoadListener() {
            @Override
            public void successBlock() {
                DMAdvertiseManager.sharedInstance().presentFullScreenAD("Start_AD", Main2Activity.this, new DMAdDefine.AdvertiseListener() {
                    @Override
                    public void successBlock(DMAdUnit adUnit) {
                        Log.i("DMAdvertisement", "Start_AD successBlock");
                    }

                    @Override
                    public void failureBlock(String errorMsg) {
                        Log.i("DMAdvertisement", "Start_AD failureBlock: " + errorMsg);
                    }
                });
            }
        });
        //横幅广告
        RelativeLayout relativeLayout = findViewById(R.id.main2_ad_bg);
        // The banner is placed at the bottom centre of main2_ad_bg and fades in; its result is
        // only logged.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        DMAdvertiseManager.sharedInstance().presentBannerAd("Start_Banner", this, relativeLayout,
                layoutParams, DMAdDefine.DM_ANIMATION.DM_ANIMATION_FADEIN, new DMAdDefine.AdvertiseListener() {
                    @Override
                    public void successBlock(DMAdUnit adUnit) {
                        Log.i("DMAdvertisement", "Start_Banner successBlock: banner 01 yes");
                    }

                    @Override
                    public void failureBlock(String errorMsg) {
                        Log.i("DMAdvertisement", "Start_Banner failureBlock: 01 - " + errorMsg);
                    }
                });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onResume() {
        super.onResume();

        // wakeLock is set in initConfig, which onCreate runs before the first onResume.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (wakeLock != null) {
            wakeLock.release();
        }

    }


    @Override
    public void onClick(View v) {
        // Stops detection before finishing, so this path ends the measurement without going to
        // ResultActivity.
        if (v.getId() == R.id.main_back) {
            heartRateDetect.stop();
            Log.i("Back", "返回页面");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("Back", "返回按钮");

        // Detection is stopped after the default back handling; any exception from stop is
        // swallowed.
        try {
            heartRateDetect.stop();
        }catch (Exception e){
            Log.i("","");
        }
    }

    /**
     * 设置屏幕监听
     */
    private void setScreenListener() {
        // 开启屏幕监听
        mScreenListener = new BroadcastReceiverListener(this);
        mScreenListener.start(new BroadcastReceiverListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                // Screen off ends the measurement: detection stops, any error is printed, and the
                // activity closes without a result.
                try{
                    heartRateDetect.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }

                finish(); // 屏幕关闭时取消监测

            }

            @Override
            public void onUserPresent() {
            }

            @Override
            public void onHome() {
                // Leaving through Home is handled the same way as screen off.
                try{
                    heartRateDetect.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the start call in setScreenListener so the receiver is not left registered
        // once the activity is gone.
        mScreenListener.unregisterBroadcastReceiver(); // 取消注册屏幕监听广播
        super.onDestroy();


    }

    /**
     * Joins the strings with ## between them: ["1.5", "2.0"] gives "1.5##2.0"; an empty list gives
     * an empty string and null gives null.
     */
    public String convertToDatabaseValue(List<String> entityProperty) {
        if (entityProperty != null) {
            if(entityProperty.size() == 0){
                return "";
            }
            StringBuilder valueBuilder = new StringBuilder();
            valueBuilder.append(entityProperty.get(0));
            for (int i = 1; i < entityProperty.size(); i++) {
                valueBuilder.append("##").append(entityProperty.get(i));
            }
            return valueBuilder.toString();
        }else
        return null;
    }

}
