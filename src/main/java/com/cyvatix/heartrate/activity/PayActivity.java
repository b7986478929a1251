/*
 * Runs a subscription purchase screen with three plans whose prices come from a goods query.
 * onCreate binds the views, asks HTUtils.subscribeFlag for the current status to choose the
 * subscribed or unsubscribed look, and fills in the prices. A plan button stores a product ID and
 * opens a bottom dialog; choosing a channel sets channelType and places an order through
 * PYManager. A successful order opens the returned jump URL with request code 1000. When that
 * screen returns, onActivityResult checks the status again and either switches to the subscribed
 * look or reports failure after a delay.
 */
package com.cyvatix.heartrate.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.MyApplication;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.config.HTConfig;
import com.cyvatix.heartrate.util.HTUtils;
import com.cyvatix.pymanager.PYGoodsItem;
import com.cyvatix.pymanager.PYLoadRequestCallbackListener;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYPlaceOrderCallbackListener;
import com.cyvatix.pymanager.PYPlaceOrderModel;
import com.cyvatix.pymanager.PYQueryGoodsCallbackListener;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Payment channel used by pay(), set by the dialog handlers just before pay() runs; pay()
     * treats any value other than PYChannelType1001 as PYChannelType1002.
     */
    int channelType;
    private TextView mPayText;
    private TextView mPayWeekText;
    private TextView mPayMonthText;
    private TextView mPayYearText;
    /**
     * Plan label derived from the status model's product_name by initTitle() and title(); it is
     * null until one of them sees a subscribed state.
     */
    String productName = null;
    private LinearLayout mWeekLayout;
    private LinearLayout mMonthLayout;
    private LinearLayout mYearLayout;
    private Button mBtnBack;
    private Button mBtnPay1;
    private Button mBtnPay2;
    private Button mBtnPay3;
    private Button mBtnPrivacy;
    private Button mBtnRecoverPay;
    private PYManager pyManager;
    private TextView mPayMoneyWeek, mPayMoneyMonth, mPayMoneyYear;


    /**
     * Shown once an order succeeds and the jump URL is being opened; dismissed in
     * onActivityResult.
     */
    private KProgressHUD mStartHUD;
    /**
     * Shown while a returned payment is being checked; dismissed by
     * displaySubscribeSuccessAction() or by the delayed failure task.
     */
    private KProgressHUD mEndHUD;

    /**
     * Product ID of the last tapped plan button; pay() sends it with the order, so it must be set
     * before the dialog calls pay().
     */
    String productID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        pyManager = PYManager.getInstance();
        // initUI() must run first, because the status callbacks and initGood() write to the views
        // and progress huds it looks up.
        initUI();
        initData();
        initTitle();
        initGood();
    }

    private void initUI() {
        mBtnBack = findViewById(R.id.pay_back);
        mBtnPay1 = findViewById(R.id.pay_pay1);
        mBtnPay2 = findViewById(R.id.pay_pay2);
        mBtnPay3 = findViewById(R.id.pay_pay3);
        mBtnRecoverPay = findViewById(R.id.pay_recover_pay);
        mBtnPrivacy = findViewById(R.id.pay_bottom_1);

        mPayText = findViewById(R.id.pay_title_text);
        mWeekLayout = findViewById(R.id.layout_week);
        mMonthLayout = findViewById(R.id.layout_month);
        mYearLayout = findViewById(R.id.layout_year);
        mPayWeekText = findViewById(R.id.pay_week_buy_textview);
        mPayMonthText = findViewById(R.id.pay_month_buy_textview);
        mPayYearText = findViewById(R.id.pay_year_buy_textview);

        mPayMoneyWeek = findViewById(R.id.pay_money_week);
        mPayMoneyMonth = findViewById(R.id.pay_money_month);
        mPayMoneyYear = findViewById(R.id.pay_money_year);

        mBtnBack.setOnClickListener(this);
        mBtnPay1.setOnClickListener(this);
        mBtnPay2.setOnClickListener(this);
        mBtnPay3.setOnClickListener(this);
        mBtnRecoverPay.setOnClickListener(this);
        mBtnPrivacy.setOnClickListener(this);

        // Both huds are built here but not shown; the same two instances are reused for every
        // purchase attempt.
        mStartHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在跳转支付")
                .setDimAmount(0.5f);

        mEndHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在检查订单")
                .setDimAmount(0.5f);

    }

    private void initData() {
        // The free-week hint is only considered when the config's free_buy field is exactly "1".
        if (HTConfig.getInstance().mConfigData.free_buy.equals("1")) {
            HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
                @Override
                public void subscribeFlag(boolean loaclFlag, boolean subscribeFlag, PYSubscribeQueryModel model) {
                    // The hint appears only when the first flag is false, a model came back, and
                    // its data field is 0; the view update is posted to the main looper so it runs
                    // on the UI thread whichever thread calls back.
                    if (!loaclFlag && model != null && model.data == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mPayText.setVisibility(View.VISIBLE);
                                mPayText.setText("新用户可在设置页中点击给予好评，好评后即可免费获得订阅一周");
                            }
                        });

                    }
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_back) {
            finish();
        } else if (v.getId() == R.id.pay_pay1) {
            // Each plan button sets its own fixed product ID string and then opens the channel
            // dialog; the order itself is placed only after a channel is picked.
            productID = "233:1";
            showBottonDialog();
        } else if (v.getId() == R.id.pay_pay2) {
            productID = "234:1";
            showBottonDialog();
        } else if (v.getId() == R.id.pay_pay3) {
            productID = "235:1";
            showBottonDialog();
        } else if (v.getId() == R.id.pay_recover_pay) {
            // Restoring recreates this activity with no transition animation, so the new instance
            // runs onCreate and queries subscription status again before showing the toast.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(PayActivity.this, PayActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    Toast.makeText(PayActivity.this, "已恢复订阅", Toast.LENGTH_SHORT).show();
                }

            });
        } else if (v.getId() == R.id.pay_bottom_1) {
            startActivity(new Intent(this, WebActivity.class));
        }


    }

    private void showBottonDialog() {
        // The dialog is pinned to the bottom edge at full width and content height; a new dialog
        // is built on every tap.
        final Dialog dialog = new Dialog(this, R.style.result_popwindow);
        dialog.setContentView(View.inflate(this, R.layout.pay_select, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.findViewById(R.id.pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel is set and an order placed only when the package check passes;
                // either way the dialog is dismissed after the tap.
                if (isWeixinAvilible(PayActivity.this)) {
                    channelType = PYManager.PYChannelType1001;
                    pay();
                } else {
                    MyApplication.getInstances().initPYSuvscirbeQueryModel();
                    Toast.makeText(PayActivity.this, "您未安装微信", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.pay_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the pay_wechat option, with the alternate channel constant and the
                // isAliPayInstalled check instead.
                if (isAliPayInstalled(PayActivity.this)) {
                    channelType = PYManager.PYChannelType1002;
                    pay();
                } else {
                    Toast.makeText(PayActivity.this, "您未安装支付宝", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.pay_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 订阅成功相关UI设置
     */
    private void displaySubscribeSuccessAction() {
        // Runs on the main looper because it is called from status callbacks; it hides the buy
        // buttons, swaps in the bought backgrounds, and then calls title(), which queries status
        // again to fill in the title text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mEndHUD.dismiss();
                mBtnPay1.setVisibility(View.INVISIBLE);
                mBtnPay2.setVisibility(View.INVISIBLE);
                mBtnPay3.setVisibility(View.INVISIBLE);
                mWeekLayout.setBackground(ContextCompat.getDrawable(PayActivity.this, R.drawable.pay_week_buyend));
                mMonthLayout.setBackground(ContextCompat.getDrawable(PayActivity.this, R.drawable.pay_month_buyend));
                mYearLayout.setBackground(ContextCompat.getDrawable(PayActivity.this, R.drawable.pay_year_buyend));
                mPayWeekText.setVisibility(View.VISIBLE);
                mPayMonthText.setVisibility(View.VISIBLE);
                mPayYearText.setVisibility(View.VISIBLE);
                title();
                Toast.makeText(PayActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 恢复成未订阅的UI状态
     */
    private void displaySubscribeNotAction() {
        // Restores the buy buttons and the default backgrounds; it does not hide the bought labels
        // or the title text.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mBtnPay1.setVisibility(View.VISIBLE);
                mBtnPay2.setVisibility(View.VISIBLE);
                mBtnPay3.setVisibility(View.VISIBLE);
                mWeekLayout.setBackground(ContextCompat.getDrawable(PayActivity.this, R.drawable.pay_background_week));
                mMonthLayout.setBackground(ContextCompat.getDrawable(PayActivity.this, R.drawable.pay_background_month));
                mYearLayout.setBackground(ContextCompat.getDrawable(PayActivity.this, R.drawable.pay_background_year));
            }
        });


    }

    private void loadRequest(PYPlaceOrderModel pyPlaceOrderModel) {
        try {
            // Request code 1000 is the value onActivityResult checks, so the two must stay equal
            // for the payment result to be processed.
            pyManager.pyLoadRequest(this, 1000, channelType, pyPlaceOrderModel.jumpurl, new PYLoadRequestCallbackListener() {
                @Override
                public void callback(boolean result) {
                        // The prompt is shown whatever value result carries.
                        Toast.makeText(PayActivity.this, "请支付", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored.
        if (requestCode == 1000) {
            mStartHUD.dismiss();
            HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
                @Override
                public void subscribeFlag(boolean loaclFlag, boolean subscribeFlag, PYSubscribeQueryModel model) {
                    // Nothing happens unless the first flag is false and the second is true; in
                    // every other case the end hud is never shown.
                    if (!loaclFlag) {
                        if (subscribeFlag) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mStartHUD.dismiss();
                                    mEndHUD.show();
                                }
                            });
                            // A non-null to_time counts as a completed subscription and leads to
                            // the success UI, which also dismisses the end hud; otherwise the hud
                            // stays up for 2000 ms before the failure toast.
                            if (model!=null&&model.to_time != null) {
                                displaySubscribeSuccessAction();
                            } else {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mEndHUD.dismiss();
                                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }, 2000);

                            }
                        }
                    }
                }
            });
        }
    }

    private void pay() {
        // Both branches are identical apart from the channel constant passed to pyPlaceOrder.
        if (channelType == PYManager.PYChannelType1001) {
            pyManager.pyPlaceOrder(PYManager.PYChannelType1001, productID, new PYPlaceOrderCallbackListener() {
                @Override
                public void callback(boolean success, PYPlaceOrderModel model) {
                    if (success) {
                        // The order goes ahead only if both the call-level success flag and the
                        // model's own success field are true; a failure on either leaves the
                        // screen unchanged with no message.
                        if (model.success) {
                            // The hud and the jump request touch the UI and start an activity, so
                            // they are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mStartHUD.show();
                                    loadRequest(model);
                                }
                            });
                        }
                    }
                }
            });

        } else {
            pyManager.pyPlaceOrder(PYManager.PYChannelType1002, productID, new PYPlaceOrderCallbackListener() {
                @Override
                public void callback(boolean success, PYPlaceOrderModel model) {
                    if (success) {
                        if (model.success) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mStartHUD.show();
                                    loadRequest(model);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新标题
     */
    private void initTitle() {
        // Called once from onCreate to set the starting look of the screen.
        HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
            @Override
            public void subscribeFlag(boolean localFlag, boolean subscribeFlag, PYSubscribeQueryModel model) {
                if (!localFlag) {
                    if (subscribeFlag) {
                        // product_name "week" maps to the weekly label, "month" to the monthly
                        // one, and any other value falls through to the yearly label.
                        if (model.product_name.equals("week")) {
                            productName = "包周";
                            displaySubscribeSuccessAction();
                        } else if (model.product_name.equals("month")) {
                            productName = "包月";
                            displaySubscribeSuccessAction();
                        } else {
                            productName = "包年";
                            displaySubscribeSuccessAction();
                        }
                        // to_time is parsed as a long and formatted as a yyyy-MM-dd date; a
                        // non-numeric to_time makes Long.parseLong throw a NumberFormatException.
                        String s = HTUtils.formatData("yyyy-MM-dd", Long.parseLong(model.to_time));
                        mPayText.setVisibility(View.VISIBLE);
                        mPayText.setText("您订阅的是" + productName + "服务，您的有效期将于：" + s + "结束");
                    }
                } else {
                    // When the first flag is true, only a false subscription flag changes the UI,
                    // back to the unsubscribed look.
                    if (!subscribeFlag) {
                        displaySubscribeNotAction();
                    }
                }

            }
        });
    }

    /**
     * Refreshes only the title text, with the same product_name mapping and date format as
     * initTitle(); it is invoked after the success UI has been applied.
     */
    private void title() {
        HTUtils.subscribeFlag(new HTUtils.SubscribeFlagListener() {
            @Override
            public void subscribeFlag(boolean localFlag, boolean subscribeFlag, PYSubscribeQueryModel model) {
                if (!localFlag && subscribeFlag) {
                    if (model.product_name.equals("week")) {
                        productName = "包周";
                    } else if (model.product_name.equals("month")) {
                        productName = "包月";
                    } else {
                        productName = "包年";
                    }
                    String s = HTUtils.formatData("yyyy-MM-dd", Long.parseLong(model.to_time));
                    mPayText.setVisibility(View.VISIBLE);
                    mPayText.setText("您订阅的是" + productName + "服务，您的有效期将于：" + s + "结束");
                }
            }
        });
    }

    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flags value 0 asks for basic package info only; the list is scanned until a package name
        // equals the checked one.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断支付宝是否安装
    public static boolean isAliPayInstalled(Context context) {
        // Rather than listing packages, this asks whether any installed activity can handle a VIEW
        // intent for this URI; a non-null component means one can.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Fills the three price labels from the goods list by position: 0 is week, 1 is month, 2 is
     * year, on the main thread. A successful result with fewer than three items throws.
     */
    private void initGood() {
        // Prices come back asynchronously, so the labels keep their layout text until the query
        // succeeds; on failure they are left unchanged.
        pyManager.pyQueryGoods(new PYQueryGoodsCallbackListener() {
            @Override
            public void callback(boolean success, final ArrayList<PYGoodsItem> goods) {
                if (success) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mPayMoneyWeek.setText(goods.get(0).ppd);
                            mPayMoneyMonth.setText(goods.get(1).ppd);
                            mPayMoneyYear.setText(goods.get(2).ppd);
                        }
                    });
                }
            }
        });

    }
}
