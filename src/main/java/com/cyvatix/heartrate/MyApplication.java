/*
 * Sets up shared app state when the process starts. It keeps static references to the application,
 * its context, the main thread and that thread's id. It configures the PYManager singleton with
 * payment settings and the user id before anything uses it. Then it opens the encrypted database,
 * starts the ad manager with its remote config, loads the remote app configs and sets the default
 * measuring count. Finally it queries goods and the subscription state; a subscribed user has the
 * ad manager closed on the main thread.
 */
package com.cyvatix.heartrate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvatix.dmadstartpage.Config.DMAdStartPageConfig;
import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.heartrate.config.HTConfig;
import com.cyvatix.heartrate.data.DaoMaster;
import com.cyvatix.heartrate.data.DaoSession;
import com.cyvatix.heartrate.util.HTUtils;
import com.cyvatix.pymanager.PYGoodsItem;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYQueryGoodsCallbackListener;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import java.util.ArrayList;

import org.greenrobot.greendao.database.Database;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so these are null or zero only before the Application has been created.
     */
    public static MyApplication mInstances;
    public static Context mContext;
    public static Thread mMainThread;
    public static int mMainThreadID;

    private static final String DB_NAME = "heart_01.db";
    private static final String PASSWORD = "YOUR_DB_PASSWORD";
    private DaoSession mDaoSession;
    private Database mDatabase;

    private static final String mConfigHost = "https://config.example/";
    private static final String mConfigVersion = "v3.2/";
    private static final String mConfigUser = "yingyongbao";
    /**
     * Each config URL is the host, then "v3.2/", then the store segment, then a file path.
     * mConfigUrl, for example, ends in "v3.2/yingyongbao/config/ht_config.json".
     */
    private static final String mConfigUrl = mConfigHost + mConfigVersion + mConfigUser + "/config/ht_config.json";
    private static final String mAppConfigUrl = mConfigHost + mConfigVersion + mConfigUser + "/config/recommend_config.json";

    private static final String mAdConfigUrl = mConfigHost + mConfigVersion + mConfigUser + "/config/adConfig.json";

    private static final String mPayReferer = "http://referer.example";
    /**
     * Reuses mConfigUser, so the store name sent to PYManager matches the path segment of the
     * config URLs.
     */
    public static final String mStoreName = mConfigUser;
    public static final String mOpetype = "6";

    public PYManager pyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstances = this;
        mContext = getApplicationContext();
        mMainThread = Thread.currentThread();
        mMainThreadID = android.os.Process.myTid();

        //初始化vip
        pyManager = PYManager.getInstance();
        pyManager.mShowLog = true;
        pyManager.mUrlHost = "https://pay.example/index.php";
        pyManager.mAppID = "YOUR_APP_ID";
        pyManager.mAppKey = "YOUR_APP_KEY";
        pyManager.mUserID = HTUtils.getUserID();
        pyManager.mPayReferer = mPayReferer;
        pyManager.mStoreName = mStoreName;
        pyManager.mOpetype = mOpetype;

        setDatabase();
        initAD();
        initConfigData();

        //设置默认测量次数
        HTUtils.initMeasuringNumber();

        //初始化vip信息
        initPYQueryGoods();

        //初始化订阅查询
        initPYSuvscirbeQueryModel();
    }

    public static MyApplication getInstances() {
        return mInstances;
    }

    /**
     * Opens the database file through the DevOpenHelper as an encrypted writable database, then
     * keeps one DaoSession that getDaoSession hands out.
     */
    private void setDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        mDatabase = helper.getEncryptedWritableDb(PASSWORD);
        DaoMaster daoMaster = new DaoMaster(mDatabase);
        mDaoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    //初始化广告
    private void initAD() {
        DMAdvertiseManager.sharedInstance().init(this, mAdConfigUrl, true);
    }

    //初始化配置信息
    private void initConfigData() {
        HTConfig.getInstance().loadRemoteConfig(mConfigUrl);
        DMAdStartPageConfig.getInstance(this).loadRemoteConfig(mAppConfigUrl,this);
    }

    //初始化获取vip价格
    public void initPYQueryGoods() {
        // The callback ignores both the success flag and the returned items.
        pyManager.pyQueryGoods(new PYQueryGoodsCallbackListener() {
            @Override
            public void callback(boolean success, ArrayList<PYGoodsItem> items) {}
        });
    }

    //初始化获是否是vip
    public void initPYSuvscirbeQueryModel() {
        HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
            @Override
            public void subscribeFlag(boolean loaclFlag, boolean subscribeFlag, PYSubscribeQueryModel model) {
                // Only the subscription flag is checked here; a subscribed user has the ad manager
                // closed, posted to the main thread.
                if (subscribeFlag) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DMAdvertiseManager.sharedInstance().close();
                        }
                    });
                }
            }
        });
    }
}
