/*
 * Shows a splash ad configured by DMAdStartPageConfig, then opens a target activity named by the
 * "pkg" and "url" intent extras. onCreate builds the UI first: it picks the bottom layout by
 * ad_type and posts a once-per-second countdown. It then calls initData, which either schedules
 * the forward after close_time seconds or forwards at once. Forwarding is immediate when open
 * isn't "1", when the time is outside start_time..stop_time, or when no network is up. The skip
 * button forwards, and the download button opens the market page for bundle_id; returning from the
 * market also forwards. Both runnables share one static Handler, and every exit path removes them
 * first.
 */
package com.cyvatix.dmadstartpage.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvatix.dmadstartpage.Config.DMAdStartPageConfig;
import com.cyvatix.dmadstartpage.R;
import com.cyvatix.dmadstartpage.view.AppImageView;

import java.util.List;

public class DMAdStartPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the application context in onCreate and passed to initUI and initData.
     */
    public static Context context;

    /**
     * Static, so all instances share it. removeCallbacks with a specific runnable removes only
     * that instance's pending posts.
     */
    private static Handler mHandler = new Handler();
    private Button mBtnSkip;
    private Button mBtnDownload;
    private TextView mTimeText;
    private AppImageView mImg;

    private RelativeLayout mLayout1;
    private AppImageView mIcon;
    private TextView mAppName;

    private RelativeLayout mLayout2;
    private AppImageView mIcon2;
    private TextView mAppName2;




    // 展示时间
    private int closeTime = Integer.parseInt(DMAdStartPageConfig.getInstance(DMAdStartPageActivity.this).mConfigData.close_time);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_dmadstartpage);

        context = getApplicationContext();
        // initUI must run first: initData uses mImg and cancels the runnables that initUI posts.
        initUI(context);
        initData(context);
    }

    public void initUI(Context context) {
        mBtnSkip = findViewById(R.id.start_skip);
        mBtnDownload = findViewById(R.id.start_download);
        mTimeText = findViewById(R.id.start_time_textview);
        mImg = findViewById(R.id.start_img);

        mLayout1 = findViewById(R.id.start_bottom_layout1);
        mLayout2 = findViewById(R.id.start_bottom_layout2);
        mIcon = findViewById(R.id.start_app_icon);
        mIcon2 = findViewById(R.id.start_app_icon2);
        mAppName = findViewById(R.id.start_app_name);
        mAppName2 = findViewById(R.id.start_app_name2);


        mBtnSkip.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);

        // 1000 = 1秒，一秒钟跑一次
        mHandler.postDelayed(timeRunable,1000);
        // Shows the full count at once; the first decrement comes one second later.
        mTimeText.setText(closeTime + "");

        Intent intent = getIntent();
        // Stored in static fields that every forward path uses to build the ComponentName, so the
        // launching intent must supply both extras.
        packagename = intent.getStringExtra("pkg");
        intenturl = intent.getStringExtra("url");
        Log.i("App","包名"+packagename+"====路径"+intenturl);

        // 底部布局
        if (DMAdStartPageConfig.getInstance(context).mConfigData.ad_type.equals("1")) {
            // 类型1/2 展示的布局
            mBtnSkip.setVisibility(View.VISIBLE);
            // Types 1 and 3 show the skip button, and types 2 and 4 show the countdown text. Types
            // 1 and 2 use the first bottom layout, 3 and 4 the second. Any other ad_type changes
            // no visibility.
            mLayout1.setVisibility(View.VISIBLE);
            // 跳转应用图标---名字
            mAppName.setText(DMAdStartPageConfig.getInstance(context).mConfigData.app_name);
            // 应用图标---glide网络加载
            Glide.with(this).load(DMAdStartPageConfig.getInstance(context).mConfigData.app_icon).into(mIcon);

        } else if (DMAdStartPageConfig.getInstance(context).mConfigData.ad_type.equals("2")) {
            // 类型1/2 展示的布局
            mTimeText.setVisibility(View.VISIBLE);
            mLayout1.setVisibility(View.VISIBLE);
            // 跳转应用图标---名字
            mAppName.setText(DMAdStartPageConfig.getInstance(context).mConfigData.app_name);
            // 应用图标---glide网络加载
            Glide.with(this).load(DMAdStartPageConfig.getInstance(context).mConfigData.app_icon).into(mIcon);

        } else if (DMAdStartPageConfig.getInstance(context).mConfigData.ad_type.equals("3")) {
            // 类型3/4 展示的布局
            mBtnSkip.setVisibility(View.VISIBLE);
            mLayout2.setVisibility(View.VISIBLE);
            // 跳转应用图标---名字
            mAppName2.setText(DMAdStartPageConfig.getInstance(context).mConfigData.app_name);
            // 应用图标---glide网络加载
            Glide.with(this).load(DMAdStartPageConfig.getInstance(context).mConfigData.app_icon).into(mIcon2);

        } else if (DMAdStartPageConfig.getInstance(context).mConfigData.ad_type.equals("4")) {
            // 类型3/4 展示的布局
            mTimeText.setVisibility(View.VISIBLE);
            mLayout2.setVisibility(View.VISIBLE);
            // 跳转应用图标---名字
            mAppName2.setText(DMAdStartPageConfig.getInstance(context).mConfigData.app_name);
            // 应用图标---glide网络加载
            Glide.with(this).load(DMAdStartPageConfig.getInstance(context).mConfigData.app_icon).into(mIcon2);

        }
        Log.i("AppTest", "json-图片链接"+DMAdStartPageConfig.getInstance(context).mConfigData.img_download_url);
        Log.i("AppTest", "json-类型"+DMAdStartPageConfig.getInstance(context).mConfigData.ad_type);

    }

    // 控制消失
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fires closeTime seconds after initData schedules it, then opens the target and
            // closes the splash.
            ComponentName name = new ComponentName(packagename, intenturl);
            Intent intent = new Intent();
            intent.setComponent(name);
            startActivity(intent);
            finish();
        }
    };

    //动态UI处理
    Runnable timeRunable = new Runnable() {
        @Override
        public void run() {

            // Counts down and reposts itself only while closeTime is above zero. For example,
            // close_time "5" shows 5, then 4, 3, 2, 1, 0 at one-second steps, and stops after 0.
            if(closeTime>0){
                closeTime--;
                Log.i("App","倒计时时间调试"+closeTime);
                mTimeText.setText(closeTime+"");
                mHandler.postDelayed(this,1000);
           }

        }
    };

    public static String packagename;
    public static String intenturl;
    public void initData(Context context) {

        // open must equal "1" exactly; any other value forwards at once.
        if (DMAdStartPageConfig.getInstance(context).mConfigData.open.equals("1")) {
            // 判断 开关与时间，在时间范围内才展示
            long systemTime = System.currentTimeMillis();
            // 开始时间
            long  startTime = Long.parseLong(DMAdStartPageConfig.getInstance(context).mConfigData.start_time)*1000;
            // 结束时间
            long  stopTime = Long.parseLong(DMAdStartPageConfig.getInstance(context).mConfigData.stop_time)*1000;
            // Times are in seconds and multiplied by 1000 to compare with the clock. For example,
            // start_time "1700000000" becomes 1700000000000 ms. Both ends of the window are
            // exclusive.
            if (systemTime > startTime && systemTime < stopTime) {
                // 获取关闭时间
                int closeTime_Int = closeTime * 1000;
                // closeTime still holds its initial value here, because the first countdown tick
                // is a full second away. So "5" schedules the forward at 5000 ms.
                mHandler.postDelayed(runnable,closeTime_Int);
            } else {
                // 不在展示时间内 关闭展示
                mHandler.removeCallbacks(runnable);
                // Pending runnables are cancelled before forwarding so the target isn't opened a
                // second time.
                mHandler.removeCallbacks(timeRunable);
                ComponentName name = new ComponentName(packagename, intenturl);
                Intent it = new Intent();
                it.setComponent(name);
                startActivity(it);
                finish();
            }
        } else {
            // 关闭 直接调到目标activity
            // 关闭handler
            mHandler.removeCallbacks(runnable);
            // Same immediate forward as above, used when the ad is switched off.
            mHandler.removeCallbacks(timeRunable);
            ComponentName name = new ComponentName(packagename, intenturl);
            Intent it = new Intent();
            it.setComponent(name);
            startActivity(it);
            finish();
        }
        // Closed or out of time has already opened the target above: open it only once.
        if (!isFinishing() && !isNetworkAvailable(this)) {
            // 关闭网络的判定～
            mHandler.removeCallbacks(runnable);
            // Being offline forwards at once, even inside a valid time window.
            mHandler.removeCallbacks(timeRunable);
            ComponentName name = new ComponentName(packagename, intenturl);
            Intent it = new Intent();
            it.setComponent(name);
            startActivity(it);
            finish();
        }

        // 加载图片
        String imgURL = DMAdStartPageConfig.getInstance(DMAdStartPageActivity.this).mConfigData.img_download_url;
        // The main ad image comes from img_download_url.
        Glide.with(this).load(imgURL).into(mImg);

    }



    // 离开页面后不再计时、不再跳转
    @Override
    protected void onDestroy() {
        // Without these removals, the static Handler would still run the forward or the countdown
        // after the page is gone.
        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(timeRunable);
        super.onDestroy();
    }

    // 控制点击
    @Override
    public void onClick(View v) {
        // Skip cancels both timers and forwards at once.
        if (v.getId() == R.id.start_skip) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(timeRunable);
            ComponentName name = new ComponentName(packagename, intenturl);
            Intent it = new Intent();
            it.setComponent(name);
            startActivity(it);
            finish();
        }
        if (v.getId() == R.id.start_download) {
            // Cancelling both timers keeps the page open while the market is shown; the forward
            // happens in onActivityResult instead.
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(timeRunable);
            // 隐藏计时器
            mTimeText.setVisibility(View.GONE);
            // With no market installed, only a toast appears and no timer remains, so the page
            // stays until skip is pressed.
            startMarket(this);
        }
    }

    // 应用市场跳转
    private void startMarket(Activity context) {
        if (checkMarketInstalled(context)) {
            // Request code 1000 is the one onActivityResult matches.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, DMAdStartPageActivity.marketUri(context)), 1000);
        } else {
            // 没安装应用市场
            Toast toast = Toast.makeText(this, "未安装应用市场", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    // 判断有没有安装应用市场
    public static boolean checkMarketInstalled(Context context) {
        boolean installed = false;
        // Returns true when at least one installed activity can handle the market details intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, DMAdStartPageActivity.marketUri(context));
        List<ResolveInfo> resolveInfo = context.getApplicationContext().getPackageManager()
                .queryIntentActivities(intent, 0);
        if (resolveInfo != null && resolveInfo.size() > 0) {
            installed = true;
        }
        return installed;
    }

    // 应用市场详情页地址
    public static Uri marketUri(Context context) {
        return Uri.parse(String.format("market://details?id=%s", DMAdStartPageConfig.getInstance(context).mConfigData.bundle_id));
    }

    // 跳转后的回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从应用市场返回这里
        if (requestCode == 1000) {
            ComponentName name = new ComponentName(packagename, intenturl);
            Intent it = new Intent();
            it.setComponent(name);
            startActivity(it);
            finish();
        }
    }

    // 判断网络连接
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Returns true as soon as any network reports CONNECTED or CONNECTING. A null manager
            // or a null array gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo anInfo : info) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED || anInfo.getState() == NetworkInfo.State.CONNECTING) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
