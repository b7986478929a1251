/*
 * Shows a measured heart rate taken from the HeartRate intent extra, with four state pages
 * (normal, resting, walking, exercise) held in a pager and chosen through a radio group. The
 * selected page index, mState, is the state used both when saving a record and when drawing the
 * share image. On three of the pages, initData places a marker along a scale according to the
 * rate. The screen also loads an interstitial ad and a banner, saves the reading to the database
 * and then opens RecordActivity, and shares a generated image once storage permission is granted.
 */
package com.cyvatix.heartrate.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.data.Heart;
import com.cyvatix.heartrate.data.HeartDaoUtil;
import com.cyvatix.heartrate.util.DMAdaptScreenUtils;
import com.cyvatix.heartrate.util.HTUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtmBackMain;
    private RadioButton mBtm1;
    private RadioButton mBtm2;
    private RadioButton mBtm3;
    private RadioButton mBtm4;
    private Button mBtmSave;
    private Button mBtmShare;
    private PopupWindow mPopWindow;
    private RadioGroup mRadioGroup;
    private TextView mRate;
    private ImageButton mBtmSet;
    /**
     * The four page views are inflated once in initData and reused by the pager adapter for the
     * life of the screen.
     */
    private View result1, result2, result3, result4;
    private List<View> resultList;
    private CustomViewPager result_viewpager;
    /**
     * Value of the HeartLine extra, stored unchanged with the saved record.
     */
    private String lineString;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Index 0 to 3 of the shown page, kept in step with the radio group; insertHeart saves it and
     * shareImage turns it into a state word.
     */
    private int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // initUI must run before initData because it creates resultList and the pager that
        // initData fills. mFirebaseAnalytics is assigned last, but the listeners that log to it
        // only run on user input after onCreate returns.
        initUI();
        initData();
        initEvent();
        initView();
        initAd();


        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initUI() {
        mBtmBackMain = findViewById(R.id.result_back_main);
        mBtm1 = findViewById(R.id.result_btm1);
        mBtm2 = findViewById(R.id.result_btm2);
        mBtm3 = findViewById(R.id.result_btm3);
        mBtm4 = findViewById(R.id.result_btm4);
        mRadioGroup = findViewById(R.id.radio_group);
        mRate = findViewById(R.id.result_screen);
        mBtmSave = findViewById(R.id.save);
        mBtmShare = findViewById(R.id.result_share);
        mBtmSet = findViewById(R.id.result_setting);
        result_viewpager = findViewById(R.id.result_viewpager);
        result_viewpager.setScanScroll(false);
        resultList = new ArrayList<>();


        // Each radio id maps to the page of the same position and to the same mState value; any
        // other id leaves both unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.result_btm1) {
                    result_viewpager.setCurrentItem(0);
                    mState = 0;
                    mFirebaseAnalytics.logEvent("NormalStateBtn", null);

                } else if (checkedId == R.id.result_btm2) {
                    result_viewpager.setCurrentItem(1);
                    mState = 1;
                    mFirebaseAnalytics.logEvent("RestStateBtn", null);
                } else if (checkedId == R.id.result_btm3) {
                    result_viewpager.setCurrentItem(2);
                    mState = 2;
                    mFirebaseAnalytics.logEvent("WalkStateBtn", null);
                } else if (checkedId == R.id.result_btm4) {
                    result_viewpager.setCurrentItem(3);
                    mState = 3;
                    mFirebaseAnalytics.logEvent("SportStateBtn", null);
                }
            }
        });

    }

    private void initData() {

        result1 = View.inflate(this, R.layout.activity_result1, null);
        result2 = View.inflate(this, R.layout.activity_result2, null);
        result3 = View.inflate(this, R.layout.activity_result3, null);
        result4 = View.inflate(this, R.layout.activity_result4, null);
        resultList.add(result1);
        resultList.add(result2);
        resultList.add(result3);
        resultList.add(result4);

        // instantiateItem adds the stored view instance rather than a new one, and destroyItem
        // only detaches it, so the marker margins set below survive pages being recreated.
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return resultList.size();
            }

            //判断相应位置上的Object（通常为View）与我们通过instantiateItem（）方法返回的对象是不是同一个View
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(resultList.get(position));
                return resultList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(resultList.get(position));
            }
        };

        result_viewpager.setAdapter(adapter);

        // Matches the first page, which the pager shows by default.
        mState = 0;

        Intent intent = getIntent();
        String heartrate = intent.getStringExtra("HeartRate");
        lineString = intent.getStringExtra("HeartLine");
        mRate.setText(heartrate);
        double widthMarign1, widthMarign2, widthMarign3;

        // Integer.parseInt throws NumberFormatException on a null or non-numeric extra, so callers
        // must pass the rate as a digit string.
        int heartRate = Integer.parseInt(heartrate);


        // Each scale is cut into three bands of 115, 135 and 115 pt, starting at 0, 115 and 250
        // pt, and the rate is placed linearly within its band; the three pages use different band
        // limits (60/100, 45/90 and 60/120 bpm). For example, at 80 bpm the offsets are
        // 20/40*135+115 = 182.5, (80-45)/45*135+115 = 220 and 20/60*135+115 = 160 pt. At 200 bpm
        // or more the last band reaches 365 pt and goes past it.
        if (heartRate <= 60) {
            widthMarign1 = heartRate / 60.0 * 115.0;
        } else if (heartRate > 60 && heartRate <= 100) {
            widthMarign1 = (heartRate - 60) / 40.0 * 135.0 + 115;
        } else {
            widthMarign1 = (heartRate - 100) / 100.0 * 115 + 250;
        }

        if (heartRate <= 45) {
            widthMarign2 = heartRate / 45.0 * 115.0;
        } else if (heartRate > 45 && heartRate <= 90) {
            widthMarign2 = (heartRate - 45) / 45.0 * 135.0 + 115;
        } else {
            widthMarign2 = (heartRate - 90) / 110.0 * 115.0 + 250;
        }

        if (heartRate <= 60) {
            widthMarign3 = heartRate / 60.0 * 115.0;
        } else if (heartRate > 60 && heartRate <= 120) {
            widthMarign3 = (heartRate - 60) / 60.0 * 135.0 + 115;
        } else {
            widthMarign3 = (heartRate - 120) / 80.0 * 115.0 + 250;
        }

        ImageView trigon1 = result1.findViewById(R.id.result_trigon);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) trigon1.getLayoutParams();
        // The 7 pt is taken off before conversion, so 182.5 pt becomes 175.5 pt passed to pt2Px.
        // The fourth page gets no marker.
        lp1.leftMargin = DMAdaptScreenUtils.pt2Px((float) (widthMarign1 - 7.0));
        trigon1.setLayoutParams(lp1);

        ImageView trigon2 = result2.findViewById(R.id.result_trigon);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) trigon2.getLayoutParams();
        lp2.leftMargin = DMAdaptScreenUtils.pt2Px((float) (widthMarign2 - 7.0));
        trigon2.setLayoutParams(lp2);

        ImageView trigon3 = result3.findViewById(R.id.result_trigon);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) trigon3.getLayoutParams();
        lp3.leftMargin = DMAdaptScreenUtils.pt2Px((float) (widthMarign3 - 7.0));
        trigon3.setLayoutParams(lp3);
    }

    private void initEvent() {
        // The four radio buttons are also routed to onClick, but onClick has no branch for them;
        // page switching happens only in the radio group listener.
        mBtmBackMain.setOnClickListener(this);
        mBtm1.setOnClickListener(this);
        mBtm2.setOnClickListener(this);
        mBtm3.setOnClickListener(this);
        mBtm4.setOnClickListener(this);
        mBtmSave.setOnClickListener(this);
        mBtmShare.setOnClickListener(this);
        mBtmSet.setOnClickListener(this);
    }

    private void initView(){
        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Each tab icon is a square half the width of a quarter of the screen; for example, 1080
        // px gives 135 px.
        int buttonSize = (int) (display.getWidth() / 4.0f * 0.5f);

        Drawable drawable1 = ContextCompat.getDrawable(this,R.drawable.radiobutton_bg);
        // setCompoundDrawables draws nothing unless bounds are set, which is why each drawable
        // gets explicit bounds before being attached.
        drawable1.setBounds(0,0,buttonSize,buttonSize);
        mBtm1.setCompoundDrawables(null,drawable1,null,null);

        Drawable drawable2 = ContextCompat.getDrawable(this,R.drawable.radiobutton_bg2);
        drawable2.setBounds(0,0,buttonSize,buttonSize);
        mBtm2.setCompoundDrawables(null,drawable2,null,null);

        Drawable drawable3 = ContextCompat.getDrawable(this,R.drawable.radiobutton_bg3);
        drawable3.setBounds(0,0,buttonSize,buttonSize);
        mBtm3.setCompoundDrawables(null,drawable3,null,null);

        Drawable drawable4 = ContextCompat.getDrawable(this,R.drawable.radiobutton_bg4);
        drawable4.setBounds(0,0,buttonSize,buttonSize);
        mBtm4.setCompoundDrawables(null,drawable4,null,null);
    }

    private void initAd(){
        // The interstitial is shown only from the load success callback, so a failed load simply
        // shows nothing. Failures to present are only logged.
        DMAdvertiseManager.sharedInstance().loadTencentInterstitialAD("Result_AD",this, new DMAdDefine.AdvertiseLoadListener() {
            @Override
            public void successBlock() {
                DMAdvertiseManager.sharedInstance().presentFullScreenAD("Result_AD", ResultActivity.this, new DMAdDefine.AdvertiseListener() {
                    @Override
                    public void successBlock(DMAdUnit adUnit) {
                        Log.i("DMAdvertisement","successBlock");
                    }

                    @Override
                    public void failureBlock(String message) {
                        Log.i("DMAdvertisement","failureBlock: "+message);
                    }
                });
            }
        });

        RelativeLayout activityAd = findViewById(R.id.result_ad_bg);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The banner goes into result_ad_bg, pinned to the bottom centre with a fade-in; a failure
        // is only logged.
        DMAdvertiseManager.sharedInstance().presentBannerAd("Result_Banner",this,
                activityAd, relativeParams, DMAdDefine.DM_ANIMATION.DM_ANIMATION_FADEIN, new DMAdDefine.AdvertiseListener() {
            @Override
            public void successBlock(DMAdUnit adUnit) {
                Log.i("DMAdvertisement","successBlock: banner 01 yes");

            }

            @Override
            public void failureBlock(String message) {
                Log.i("DMAdvertisement","failureBlock: 01 - "+ message);
            }
        });
    }

    //将数据插入到数据库
    private void insertHeart(Long time, int state, String rate, String text, String line) {
        Heart heart = new Heart();

        heart.setTime(time);
        heart.setState(state);
        heart.setRate(rate);
        heart.setText(text);
        heart.setLine(line);

        // On success the user moves to RecordActivity and this screen closes. On failure the
        // screen stays open and only a log line is written.
        boolean b = HeartDaoUtil.getInstance().insertHeart(heart);

        if (b) {
            Intent intent = new Intent(this, RecordActivity.class);
            startActivity(intent);
            finish();

            Log.i("insertHeart", "已增加一条数据");
        } else {
            Log.i("insertHeart", "未插入数据");
        }
    }


    //弹出悬浮窗函数
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow, null);

        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);

        //设置动画
        mPopWindow.setAnimationStyle(R.style.result_popwindow);
        //设置高度与弹出位置
        int screenH = getWindowManager().getDefaultDisplay().getHeight();
        // The popup takes 70 percent of the screen height; for example, 2000 px gives 1400 px. The
        // true passed when it was built makes it focusable.
        mPopWindow.setHeight(screenH * 7 / 10);
        View activityView = LayoutInflater.from(this).inflate(R.layout.activity_result, null);
        mPopWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onClick(View v) {

        // The checks are independent ifs and a switch, not an else chain, but each compares
        // against a different id, so a click runs at most one action.
        if (v.getId() == R.id.result_back_main) {
            finish();
        }

        if (v.getId() == R.id.result_setting) {
            Intent intent = new Intent(ResultActivity.this, SetActivity.class);
            startActivity(intent);
        }

        switch (v.getId()) {
            case R.id.save:
                mFirebaseAnalytics.logEvent("SaveBtn",null);
                // The record uses the current time, the selected state, the rate text on screen,
                // an empty note and the stored HeartLine value.
                insertHeart(System.currentTimeMillis(), mState, mRate.getText().toString(), "", lineString);
                break;
        }

        if (v.getId()==R.id.result_share){
            resultAction();
        }
    }

    private void resultAction(){
        RxPermissions rxPermissions = new RxPermissions(this);
        // Sharing only goes ahead once the storage permission is granted; a denial shows a toast
        // and stops there.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            if (permission.granted){
                                share();
                            }else {
                                Toast.makeText(ResultActivity.this,R.string.no_permissions,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    //弹出悬浮窗函数
    public void click(View v) {

        // Only the sport_help view opens the popup; any other view passed in is ignored.
        if (v.getId() == R.id.sport_help) {
            showPopupWindow();
            mFirebaseAnalytics.logEvent("SportTableBtn",null);

        }
    }

    private void share(){
        Bitmap bitmap = shareImage(HTUtils.shareUrl());
        // The image is first written to the media store, and the content URI this returns is what
        // the send intent carries.
        Uri uri =Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        startActivity(Intent.createChooser(intent,"share image"));
        mFirebaseAnalytics.logEvent("ShareHeartRate",null);
    }

    private Bitmap shareImage(String qrString){
        // Draws on a fixed 1000 by 1000 canvas, with the background image stretched over all of
        // it. drawText treats its y as the text baseline, so the centerY values below place
        // baselines, not vertical centres.
        Bitmap bitmap = Bitmap.createBitmap(1000,1000, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bgPic = new RectF(0,0,1000,1000);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.sharephoto),null,bgPic,null);

        RectF rateRect = new RectF(0,66,1000,114);
        RectF dataRect = new RectF(0,139,1000,174);
        RectF qrRect = new RectF(318,444,540,576);

        Paint rateTextPaint = new Paint();
        rateTextPaint.setTextAlign(Paint.Align.CENTER);
        rateTextPaint.setColor(Color.WHITE);
        rateTextPaint.setAntiAlias(true);
        rateTextPaint.setTextSize(40);


        Paint dataTextPaint = new Paint();
        dataTextPaint.setTextAlign(Paint.Align.CENTER);
        dataTextPaint.setAntiAlias(true);
        dataTextPaint.setColor(Color.WHITE);
        dataTextPaint.setTextSize(35);

        Paint rateTextPaint1 = new Paint();
        rateTextPaint1.setColor(Color.WHITE);
        rateTextPaint1.setTextAlign(Paint.Align.RIGHT);
        rateTextPaint1.setAntiAlias(true);
        rateTextPaint1.setTextSize(165);
        rateTextPaint1.setTypeface(Typeface.DEFAULT_BOLD);

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(date);
        String state;
        // Any mState other than 0, 1 or 2 falls through to the exercise word.
        if (mState==0){
            state = getResources().getString(R.string.normal);
        }else if(mState==1){
            state = getResources().getString(R.string.resting);
        }else if(mState==2){
            state= getResources().getString(R.string.walking);
        }else {
            state = getResources().getString(R.string.exercise);
        }
        String rate = getIntent().getStringExtra("HeartRate");
        mRate.setText(rate);
        String result = getResources().getString(R.string.i_am) + state + getResources().getString(R.string.now_heart_rate) + rate + getResources().getString(R.string.bpm);

        canvas.drawText(result,rateRect.centerX(),rateRect.centerY(),rateTextPaint);
        canvas.drawText(time,dataRect.centerX(),dataRect.centerY(),dataTextPaint);
        // Right-aligned, so the large rate number ends at x 540 with its baseline at y 576.
        canvas.drawText(rate,qrRect.right,qrRect.bottom,rateTextPaint1);

        // With an empty string no code is drawn. Otherwise a 300 by 300 code is generated and
        // scaled down into the 167 by 167 square at 811, 774.
        if (!qrString.equals("")){
            Bitmap qr = HTUtils.createQRCodeBitmap(qrString,300,300,"UTF-8","H","1",Color.BLACK,Color.WHITE);
            if (qr!=null){
                RectF qrRect1 = new RectF(811,774,978,941);
                canvas.drawBitmap(qr,null,qrRect1,null);
            }else {
                Log.i("Main", "test: create QRCode fail");
            }
        }
        return bitmap;
    }
}
