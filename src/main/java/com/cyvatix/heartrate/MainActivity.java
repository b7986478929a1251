/*
 * Main screen of the app. Four buttons share one click handler: it opens the settings or history
 * screen and logs an analytics event, asks for camera permission before opening the measuring
 * screen, or puts the start-state views back. On creation it records the first launch, finds and
 * wires the views, then runs initDialog. That method shows a consent dialog until the user agrees.
 * After that, it asks HTUtils for the subscription state and, for users who are not subscribed,
 * shows a banner ad and the splash ad screen.
 */
package com.cyvatix.heartrate;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.heartrate.activity.Main2Activity;
import com.cyvatix.heartrate.activity.RecordActivity;
import com.cyvatix.heartrate.activity.SetActivity;
import com.cyvatix.heartrate.activity.WebActivity;
import com.cyvatix.heartrate.util.HTUtils;
import com.cyvatix.heartrate.util.OnFirstDialog;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnSet;
    private ImageButton mBtmData;
    private Button mBtmStart;
    private TextView mText1;
    private TextView mText2;
    private ImageButton mBtmPayBack;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The flag defaults to true, so only the first launch takes this branch, and it stores
        // false for every later launch.
        SharedPreferences preferences = getSharedPreferences("StartActivity", MODE_PRIVATE);
        boolean first = preferences.getBoolean("firstStart", true);
        if (first) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstStart", false);
            editor.apply();
        }

        initUI();
        initEvent();
        initDialog();

        // Assigned after initDialog. It is read only in onClick, and no click can arrive before
        // onCreate returns.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initUI() {
        mBtnSet = findViewById(R.id.main_setting);
        mBtmStart = findViewById(R.id.main_start);
        mBtmData = findViewById(R.id.main_data);
        mText1 = findViewById(R.id.text1);
        mText2 = findViewById(R.id.text2);
        mBtmPayBack = findViewById(R.id.main_pay_back);
    }

    private void initEvent() {
        mBtnSet.setOnClickListener(this);
        mBtmStart.setOnClickListener(this);
        mBtmData.setOnClickListener(this);
        mBtmPayBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All four buttons registered in initEvent arrive here and are told apart by view id. An
        // id not listed is ignored.
        if (view.getId() == R.id.main_setting) {
            Intent intent = new Intent(this, SetActivity.class);
            startActivity(intent);
            mFirebaseAnalytics.logEvent("SettingBtn", null);
        } else if (view.getId() == R.id.main_start) {
            startAction();
        } else if (view.getId() == R.id.main_data) {
            Intent intent = new Intent(this, RecordActivity.class);
            startActivity(intent);
            mFirebaseAnalytics.logEvent("HistoryBtn", null);
        } else if (view.getId() == R.id.main_pay_back) {
            mText1.setVisibility(View.INVISIBLE);
            mText2.setVisibility(View.INVISIBLE);
            mBtmStart.setVisibility(View.VISIBLE);
            mBtmPayBack.setVisibility(View.INVISIBLE);
            mBtmData.setVisibility(View.VISIBLE);
        }
    }

    private void startAction() {
        // requestEach emits one Permission result per requested name. With only CAMERA requested,
        // the name check always matches, and the outcome depends only on whether it was granted.
        RxPermissions permissions = new RxPermissions(this);
        permissions.requestEach(Manifest.permission.CAMERA).subscribe(permission -> {
            if (permission.name.equals(Manifest.permission.CAMERA)) {
                if (permission.granted) {
                    Log.i("test", "initData: 有权限");
                    // The measuring screen opens only after camera permission is granted; a
                    // refusal shows a toast and the main screen stays.
                    Intent intent = new Intent(this, Main2Activity.class);
                    startActivity(intent);
                } else {
                    Log.i("test", "initData: 无权限");
                    Toast.makeText(this, R.string.no_permissions_camera, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens SplashActivity on top of this screen; that activity finishes itself once the ad is
     * dismissed or fails to load.
     */
    private void initAdSplash() {
        Log.i("MainActivity", "initAd - Splash");
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }

    private void initAdBanner() {
        Log.i("MainActivity", "initAd - Banner");

        // The banner goes into the main_ad_bg container, pinned to the top and centred
        // horizontally, with a fade-in animation. Success and failure are only logged.
        RelativeLayout adContainer = findViewById(R.id.main_ad_bg);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        DMAdvertiseManager.sharedInstance().presentBannerAd(
                "Main_Banner",
                this,
                adContainer,
                layoutParams,
                DMAdDefine.DM_ANIMATION.DM_ANIMATION_FADEIN,
                new DMAdDefine.AdvertiseListener() {
                    @Override
                    public void successBlock(DMAdUnit unit) {
                        Log.i("DMAdvertisement", "successBlock: banner 01 yes");
                    }

                    @Override
                    public void failureBlock(String error) {
                        Log.i("DMAdvertisement", "failureBlock: 01 - " + error);
                    }
                });
    }

    private void initDialog() {
        OnFirstDialog dialog = new OnFirstDialog(this);

        final SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // "isUser" becomes true only when the consent dialog's positive button is pressed, so
        // false means the user has not agreed yet.
        boolean is = sharedPreferences.getBoolean("isUser", false);

        // Once the user has agreed, the dialog is skipped. Ads are shown only when loaclFlag is
        // true and subscribeFlag is false. The work is posted to the main looper so the view and
        // activity calls run on the main thread, whichever thread delivers the callback.
        if (is) {
            // 第二次进入app
            HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
                @Override
                public void subscribeFlag(boolean loaclFlag, boolean subscribeFlag, PYSubscribeQueryModel model) {
                    if (loaclFlag && !subscribeFlag) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initAdBanner();
                                initAdSplash();
                            }
                        });
                    }
                }
            });
            return;
        }

        // Ads are not requested on the launch where consent is given, because they are started
        // only from the branch above on a later launch.
        dialog.setMessage("")
                .setTitle(getString(R.string.hr_dialog_title))
                .setNegtive(getString(R.string.hr_refusal))
                .setPositive(getString(R.string.hr_agree))
                .setSingle(false)
                .setOnClickBottomListener(new OnFirstDialog.OnClickBottomListener() {
                    // Dismisses the dialog and stores the consent, so the next launch takes the
                    // early-return branch above.
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        editor.putBoolean("isUser", true);
                        editor.apply();
                    }

                    // Stores false and shows a toast. This handler does not dismiss the dialog, so
                    // the user can still agree.
                    @Override
                    public void onNegtiveClick() {
                        editor.putBoolean("isUser", false);
                        editor.apply();
                        Toast.makeText(MainActivity.this, getString(R.string.hr_dialog_cancle_desc), Toast.LENGTH_SHORT).show();
                    }

                    // Opens the same WebActivity as onClickWeb; the "type" extra selects the page,
                    // "agreement" here and "privacy" there.
                    @Override
                    public void onClickUser() {
                        Log.i("onClick", "用户协议");
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("type", "agreement");
                        startActivity(intent);
                    }

                    @Override
                    public void onClickWeb() {
                        Log.i("onClick", "隐私政策");
                        Intent intent = new Intent(MainActivity.this, WebActivity.class);
                        intent.putExtra("type", "privacy");
                        startActivity(intent);
                    }
                }).show();
    }
}
