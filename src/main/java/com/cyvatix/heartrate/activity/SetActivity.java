/*
 * Settings screen with five list rows (rate, share, help, privacy, and a bottom popup) plus back,
 * reminder, pro and rating buttons. What is visible depends on HTConfig flags and
 * HTUtils.subscribeFlag results. Rating opens the store for a result; on return the screen
 * restarts itself. If the user stayed away over 25 s, free_buy is "1" and first() has flagged a
 * new user, freebuy then requests a free order through PYManager. The reminder button either asks
 * for calendar permissions or opens the purchase screen, depending on audit mode and a
 * subscription query. Callback results that touch views or start screens are posted to the main
 * looper first.
 */
package com.cyvatix.heartrate.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyvatix.dmadstartpage.activity.BaseActivity;
import com.cyvatix.heartrate.MyApplication;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.adapter.SetAdapter;
import com.cyvatix.heartrate.config.HTConfig;
import com.cyvatix.heartrate.item.SettingModel;
import com.cyvatix.heartrate.util.HTUtils;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYOrderFreeCbuyCallbackListener;
import com.cyvatix.pymanager.PYOrderFreeCbuyModel;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SetActivity extends BaseActivity implements View.OnClickListener  {

    private ImageButton mBtnBack;
    private Button mBtmClock;
    private Button mBtmPro;
    private Button mBtmGood;
    private ImageView mImgRemindProIcon;

    private ListView mListView;
    private PopupWindow mPopWindow;
    private FrameLayout frameLayout;
    private List<SettingModel> mItem = new ArrayList<>();
    private PYManager pyManager;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Minimum time, in ms, the user must spend in the store after tapping rate for the return to
     * count. mGoodMills holds the launch time and stays 0 until then.
     */
    private static final long mGoodTime = 25000;
    private long mGoodMills = 0;
    /**
     * Set to 1 only in the first() callback, when the query reports data 0. freebuy does nothing
     * while it is 0.
     */
    private int intNewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        pyManager = PYManager.getInstance();

        // initUI must run first, because initEvent and first() use the views it looks up.
        initUI();
        initData();
        initEvent();


        first();

        // Assigned after first(). It is read only in the list click handler, which runs on user
        // taps after onCreate has returned.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void initUI() {
        mBtnBack = findViewById(R.id.main_back);
        mBtmClock = findViewById(R.id.set_clock);
        mBtmPro = findViewById(R.id.set_pro);
        mBtmGood = findViewById(R.id.set_title_text);
        mListView = findViewById(R.id.listView);
        frameLayout = findViewById(R.id.set_pay_layout);
        mImgRemindProIcon = findViewById(R.id.set_remind_pro_icon);


        // The adapter is given mItem itself; the rows are added to that list afterwards, in
        // initData.
        SetAdapter adapter = new SetAdapter(this,R.layout.set_item,mItem);
        mListView.setAdapter(adapter);
    }

    private void initData() {
        mItem.add(new SettingModel(0,R.drawable.icon_evaluate,R.string.give_High_praise,"",R.drawable.icon_go));
        mItem.add(new SettingModel(1,R.drawable.icon_share,R.string.share_to_friend,"",R.drawable.icon_go));
        mItem.add(new SettingModel(2,R.drawable.icon_help,R.string.use_help,"",R.drawable.icon_go));
        mItem.add(new SettingModel(3,R.drawable.icon_privacy,R.string.privacy_policy,"",R.drawable.icon_go));
        mItem.add(new SettingModel(4,R.drawable.icon_heart,R.string.find_me,"",R.drawable.icon_go));


        // The switch keys on list position, which matches the ids 0 to 4 above. Position 4, like
        // any other value, falls to default and opens the popup.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        comments();
                        mFirebaseAnalytics.logEvent("VoteButtonTouchUp",null);
                        break;
                    case 1:
                        share();
                        break;
                    case 2:
                        Intent intent = new Intent(SetActivity.this, Help2Activity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        Intent intentWeb = new Intent(SetActivity.this, WebActivity.class);
                        startActivity(intentWeb);
                        break;
                    default:
                        showPopWindow();
                        break;
                }
            }
        });
    }

    private void initEvent() {
        mBtnBack.setOnClickListener(this);
        mBtmClock.setOnClickListener(this);
        mBtmPro.setOnClickListener(this);
        mBtmGood.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // These are separate ifs, but a view has a single id, so at most one branch runs per
        // click.
        if(v.getId() == R.id.main_back){
            finish();
        }
        if(v.getId() == R.id.set_clock){

            // With audit_mode "1", message 256 to mHandler starts the calendar permission flow.
            // Otherwise the subscription query decides which screen opens.
            if (HTConfig.getInstance().mConfigData.audit_mode.equals("1")){
                Message msg = new Message();
                msg.what = 256;
                mHandler.sendMessage(msg);
            }else {
                //提醒
                QueryMessage();
            }
        }
        if (v.getId() == R.id.set_pro){

            startActivity(new Intent(this, PayActivity.class));

        }
        if(v.getId() == R.id.set_title_text){
            comments();
        }

    }

    @SuppressLint("CheckResult")
    private void remind() {
        // Counts granted permissions across the per-permission emissions of requestEach; the
        // lambda needs a mutable holder. RemindActivity opens only when the count reaches 2, so
        // both must be granted. Example: write granted (count 1) and read denied leaves the count
        // at 1, and nothing opens.
        AtomicInteger integer = new AtomicInteger();
        final RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR).subscribe(permission -> {
                        if (permission.name.equals(Manifest.permission.WRITE_CALENDAR)){
                            if (permission.granted){
                                integer.getAndIncrement();
                                if (integer.get() == 2){
                                    startActivity(new Intent(SetActivity.this,RemindActivity.class));
                                }
                            }
                        }
                        if (permission.name.equals(Manifest.permission.READ_CALENDAR)){
                            if (permission.granted){
                                integer.getAndIncrement();
                                if (integer.get() == 2){
                                    startActivity(new Intent(SetActivity.this,RemindActivity.class));
                                }
                            }
                        }
                });
    }


    /**
     * 好评
     */
    private void comments(){
        startMarket(this);
    }

    private void startMarket(Activity context){
        // Stores the launch time before the store opens, for onActivityResult to compare against
        // the return time.
        mGoodMills = System.currentTimeMillis();
        if(checkMarketInstalled()){
            // Request code 2000 is what onActivityResult checks to recognise the return from the
            // store.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, marketUri()), 2000);
        }else{
            Toast.makeText(this,getResources().getString(R.string.app_shop),Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean checkMarketInstalled(){
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri());
        // True when at least one installed activity can handle the store details link.
        List<ResolveInfo> list = MyApplication.mContext.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    public static Uri marketUri() {
        // The package name comes from the application object fetched by reflection below.
        Uri uri = Uri.parse(String.format("market://details?id=%s", getApplicationByReflect().getPackageName()));
        return uri;
    }

    public static Application getApplicationByReflect() {
        // Reflectively calls ActivityThread.currentActivityThread().getApplication(). A null app
        // throws a NullPointerException inside the try, which the catch below handles like any
        // reflection failure: it prints the trace and then throws the final exception. So every
        // failure reaches the caller as a NullPointerException.
        try {
            @SuppressLint("PrivateApi")
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(thread);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    /**
     * 分享
     */
    private void share(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the app name followed directly by HTUtils.shareUrl(), with no
        // separator added.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + HTUtils.shareUrl());
        startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 显示
     */
    private void showPopWindow(){
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.set_popwindow, null);
        // The popup is full width and focusable (last argument true). Its height is then set to
        // half the display height, for example 960 px on a 1920 px display.
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        mPopWindow.setHeight(height/2);

        mPopWindow.setContentView(contentView);
        mPopWindow.setAnimationStyle(R.style.result_popwindow);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_set, null);
        //显示PopupWindow
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the store restarts this screen: a new SetActivity is started and this one
        // is finished with no transition. The rest of this method still runs in the finishing
        // instance.
        if(requestCode == 2000){
            startActivity(new Intent(this,SetActivity.class));
            finish();
            overridePendingTransition(0,0);

            long endMills = System.currentTimeMillis();
            // The visit counts only if more than 25 s passed since the store opened. Launched at T
            // and back at T + 30000 gives 30000 - 25000 > 0; back at T + 20000 fails. The
            // mGoodMills > 0 check skips results with no recorded launch.
            if(mGoodMills > 0 && endMills - mGoodTime > mGoodMills){

                if (HTConfig.getInstance().mConfigData.free_buy.equals("1")){
                    freebuy();
                }

            }
        }
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity.
     * Message 256 starts the calendar permission flow and 257 opens the purchase screen.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 256){
                remind();
            }else if (msg.what == 257){
                Intent intentNomal = new Intent(SetActivity.this, PayActivity.class);
                startActivity(intentNomal);
            }

        }
    };


    /**
     * Both helpers post to the main looper, so the permission request and the activity start run
     * on the main thread whatever thread calls them.
     */
    private void remindAction() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                remind();
            }
        });
    }
    private void payActivityAction() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intentNomal = new Intent(SetActivity.this, PayActivity.class);
                startActivity(intentNomal);
            }
        });
    }

    /**
     * Only the server's answer (b false) acts, so one screen opens: true opens the reminder flow
     * and false opens the purchase screen.
     */
    private void QueryMessage() {
        HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
            @Override
            public void subscribeFlag(boolean b, boolean resultNight, PYSubscribeQueryModel model) {
                if (b == false) {
                    // resultNight is the same callback argument that first() names isSubscribe.
                    if (resultNight == true) {

                        remindAction();
                    } else {

                        payActivityAction();
                    }
                }
            }
        });
    }

    private void freebuy() {
        // Runs only for a user that first() has flagged as new. On success the toast is posted to
        // the main looper, so it shows on the UI thread whatever thread delivers the callback.
        if (intNewUser == 1){
            pyManager.pyFreeOrderCbuy("170:1", "", true, new PYOrderFreeCbuyCallbackListener() {
                @Override
                public void callback(boolean b, PYOrderFreeCbuyModel pyOrderFreeCbuyModel) {
                    if(b == true){
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SetActivity.this, "您已获得7天免费试用期", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        }
    }


    private void first() {
        // When audit_mode is anything but "0", the pay frame is shown and the pro badge hidden at
        // once, without any query.
        if (HTConfig.getInstance().mConfigData.audit_mode.equals("0")) {
            // With free_buy "1", a query whose localChanged is false and whose model has data 0
            // reveals the set_title_text button, which opens the store, and marks the user as new.
            // Both happen on the main thread.
            if (HTConfig.getInstance().mConfigData.free_buy.equals("1")){
                HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
                    @Override
                    public void subscribeFlag(boolean localChanged, boolean isSubscribe, PYSubscribeQueryModel model) {
                        if (localChanged == false && model != null) {
                            if (model.data == 0) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBtmGood.setVisibility(View.VISIBLE);
                                        intNewUser = 1;

                                    }
                                });
                            }
                        }
                    }
                });
            }


            // A separate, independent query hides the pro badge when the model has a non-null
            // to_time. It runs whatever the value of free_buy.
            HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
                @Override
                public void subscribeFlag(boolean localChanged, boolean isSubscribe, PYSubscribeQueryModel model) {
                    if (localChanged == false && model != null) {
                        if (model.to_time != null) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mImgRemindProIcon.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                }
            });
        }else {
            frameLayout.setVisibility(View.VISIBLE);
            mImgRemindProIcon.setVisibility(View.INVISIBLE);

        }
    }

}
