/*
 * Tests PayActivity against a loopback PayServer installed as PYManager's host. It covers prices
 * from the server, orders per plan and payment method, the pay page a WebView loads, the bought
 * state after returning from payment, restore, and an unreachable server. PayWebView records the
 * last URL and headers any WebView loaded. Answers come back from the server and are posted to the
 * main looper, so waitFor and settle alternate running the looper with short real sleeps. setUp
 * and tearDown reset the shared host, the recorded URL and free_buy between tests.
 */
package com.cyvatix.heartrate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.config.HTConfig;
import com.cyvatix.pymanager.PYManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayActivityTest.PayWebView.class)
public class PayActivityTest {

    /** Keeps what the pay WebView (made and dropped inside PYManager.pyLoadRequest) was asked to load. */
    @Implements(WebView.class)
    public static class PayWebView extends ShadowWebView {
        /**
         * Static so the last load outlives its WebView; setUp resets it to null so each test sees
         * only its own loads.
         */
        static String url;
        /**
         * Set to null by the one-argument loadUrl, which tells a load without headers from one
         * with them.
         */
        static Map<String, String> headers;

        @Implementation
        protected void loadUrl(String u) {
            // Calling super keeps ShadowWebView's own record of the load.
            super.loadUrl(u);
            url = u;
            headers = null;
        }

        @Implementation
        protected void loadUrl(String u, Map<String, String> h) {
            super.loadUrl(u, h);
            url = u;
            headers = h;
        }
    }

    /**
     * A fresh server for each test, holding only that test's orders and subscriptions.
     */
    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        // PYManager is a singleton, so its host must be set before each test's screen makes
        // requests.
        PYManager.getInstance().mUrlHost = server.start();
        PayWebView.url = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // free_buy lives on the shared HTConfig instance; without this reset a test setting "1"
        // would carry it into later tests.
        HTConfig.getInstance().mConfigData.free_buy = "0";
    }

    @Test
    public void buyYearWithWechatFromSettingsThenBackFromPayment() {
        installWechat();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        set.findViewById(R.id.set_pro).performClick();
        final PayActivity pay;
        synchronized (server) { // the server answers once the screen is up, as on a device
            pay = open(shadowOf(set).getNextStartedActivity());
        }
        // Prices appear only after the server's answer has been posted, so this waits for the year
        // price before reading the others.
        waitFor(() -> text(pay, R.id.pay_money_year).equals("98.00"));
        assertEquals("6.00", text(pay, R.id.pay_money_week));
        assertEquals("18.00", text(pay, R.id.pay_money_month));

        // pay_pay3 with the wechat button places product "235:1" on channel "1001".
        choose(pay, R.id.pay_pay3, R.id.pay_wechat);
        waitFor(() -> PayWebView.url != null);
        PayServer.Order order = server.getOrders().get(0);
        assertEquals("235:1", order.productId);
        assertEquals("1001", order.channel);
        // The WebView loads the server's pay page for the order id the server issued.
        assertTrue(PayWebView.url, PayWebView.url.endsWith("/pay?order=" + order.orderId));
        // This path sends mPayReferer as the Referer header; the zfb path below loads with no
        // headers.
        assertEquals(PYManager.getInstance().mPayReferer, PayWebView.headers.get("Referer"));
        assertTrue(hudShowing("正在跳转支付"));

        // A year ahead in epoch seconds: now + 365·86400 = now + 31,536,000.
        long end = System.currentTimeMillis() / 1000 + 365 * 86400;
        server.setSubscription("235:1", end);
        // Request code 1000 is the return from payment. With the subscription now set on the
        // server, the screen reloads into the bought state.
        shadowOf(pay).callOnActivityResult(1000, Activity.RESULT_OK, null);
        waitFor(() -> text(pay, R.id.pay_title_text).contains("包年"));
        // The end date in the title matches date(end): yyyy-MM-dd in the default locale and time
        // zone.
        assertEquals("您订阅的是包年服务，您的有效期将于：" + date(end) + "结束", text(pay, R.id.pay_title_text));
        // In the bought state pay_pay1 is hidden and the year label is shown.
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_pay1).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_year_buy_textview).getVisibility());
        assertFalse(hudShowing("正在跳转支付"));
        assertTrue(ShadowToast.showedToast("订阅成功"));
    }

    @Test
    public void missingPayAppsToastAlipayPlacesPlainOrderAndUnpaidReturnKeepsPlans() {
        // No pay app is installed yet.
        PayActivity pay = open(null);
        choose(pay, R.id.pay_pay1, R.id.pay_wechat);
        assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());
        choose(pay, R.id.pay_pay2, R.id.pay_zfb);
        assertEquals("您未安装支付宝", ShadowToast.getTextOfLatestToast());
        // The pay dialog closes even when the chosen app is missing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        settle();
        // A missing app places no order.
        assertTrue(server.getOrders().isEmpty());

        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
        // Registering an activity for the "alipays" view intent makes the zfb path proceed, as
        // installing a package did for wechat.
        shadowPm().addResolveInfoForIntent(alipay, resolveInfo("com.eg.android.AlipayGphone"));
        choose(pay, R.id.pay_pay2, R.id.pay_zfb);
        waitFor(() -> PayWebView.url != null);
        PayServer.Order order = server.getOrders().get(0);
        // pay_pay2 with zfb places product "234:1" on channel "1002".
        assertEquals("234:1", order.productId);
        assertEquals("1002", order.channel);
        assertTrue(PayWebView.url.endsWith("/pay?order=" + order.orderId));
        // Loaded through the one-argument loadUrl, with no Referer.
        assertNull(PayWebView.headers);
        assertTrue(hudShowing("正在跳转支付"));

        // Back from a payment not made: the spinner goes, the plans stay.
        shadowOf(pay).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);
        settle();
        assertFalse(hudShowing("正在跳转支付"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_pay2).getVisibility());
        // pay_title_text stays GONE, so no subscription is shown.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_title_text).getVisibility());
    }

    @Test
    public void subscriberSeesBoughtStateAndExpiredDoesNot() {
        // A week ahead: now + 7·86400 = now + 604,800 s.
        long end = System.currentTimeMillis() / 1000 + 7 * 86400;
        server.setSubscription("week", end);
        PayActivity pay = open(null);
        waitFor(() -> text(pay, R.id.pay_title_text).contains("包周"));
        assertEquals("您订阅的是包周服务，您的有效期将于：" + date(end) + "结束", text(pay, R.id.pay_title_text));
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.pay_pay2).getVisibility());

        // Ended 60 s ago, so the screen must treat the user as not subscribed.
        server.setSubscription("month", System.currentTimeMillis() / 1000 - 60);
        // free_buy is on, yet the title stays GONE below, so the free-week hint is not shown to a
        // user with an expired subscription.
        HTConfig.getInstance().mConfigData.free_buy = "1";
        PayActivity expired = open(null);
        waitFor(() -> text(expired, R.id.pay_money_month).equals("18.00"));
        // Settling after the prices lets any later subscription answer apply before the checks.
        settle();
        assertEquals(View.VISIBLE, expired.findViewById(R.id.pay_pay2).getVisibility());
        assertEquals(View.GONE, expired.findViewById(R.id.pay_title_text).getVisibility());
    }

    @Test
    public void newUserGetsFreeWeekHintWhenFreeBuyOn() {
        HTConfig.getInstance().mConfigData.free_buy = "1";
        PayActivity on = open(null);
        // The hint appears only once the server's answer makes the title visible.
        waitFor(() -> on.findViewById(R.id.pay_title_text).getVisibility() == View.VISIBLE);
        assertEquals("新用户可在设置页中点击给予好评，好评后即可免费获得订阅一周", text(on, R.id.pay_title_text));
    }

    @Test
    public void restoreReopensAndPrivacyOpensWeb() {
        PayActivity pay = open(null);
        pay.findViewById(R.id.pay_recover_pay).performClick();
        // The restore result is posted, so the looper must run before the new screen, finish and
        // toast can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PayActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        assertEquals("已恢复订阅", ShadowToast.getTextOfLatestToast());

        // pay_bottom_1 is the privacy link and opens WebActivity.
        pay.findViewById(R.id.pay_bottom_1).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerLeavesScreenUnpaid() {
        installWechat();
        // No server answers at this address, so every request fails.
        PYManager.getInstance().mUrlHost = "http://127.0.0.1:1/index.php";
        PayActivity pay = open(null);
        choose(pay, R.id.pay_pay3, R.id.pay_wechat);
        settle();
        // "--" is the price text left when no price arrived.
        assertEquals("--", text(pay, R.id.pay_money_year));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_pay3).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_title_text).getVisibility());
        // No pay page was loaded and no spinner was left showing.
        assertNull(PayWebView.url);
        assertFalse(hudShowing("正在跳转支付"));
    }

    private static PayActivity open(Intent intent) {
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** Taps a plan button, then a method in the pay dialog it opens. */
    private static void choose(PayActivity pay, int plan, int method) {
        pay.findViewById(plan).performClick();
        // The plan's pay dialog is the latest one shown; the check fails here if the plan opened
        // none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(method).performClick();
    }

    private static ShadowPackageManager shadowPm() {
        // The shared test application's package manager, so packages and resolve infos added here
        // are seen by the screen.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static void installWechat() {
        PackageInfo info = new PackageInfo();
        // Installing a package with this name is enough for the wechat path to proceed, as the
        // first test shows.
        info.packageName = "com.tencent.mm";
        shadowPm().installPackage(info);
    }

    /**
     * A minimal ResolveInfo for a package, with an activity named after the package plus ".Main".
     */
    static ResolveInfo resolveInfo(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        return info;
    }

    /**
     * Shared with other test classes; fails with ClassCastException if the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Converts seconds to milliseconds and formats the date the same way the title's expected text
     * is built.
     */
    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * Searches the decor view of every dialog still showing for views whose text contains label,
     * ignoring case; dismissed dialogs are skipped.
     */
    private static boolean hudShowing(String label) {
        ArrayList<View> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    public static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of one idle plus a 20 ms sleep, roughly 10 s, before the final assert
        // reports a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) settle(1);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the loopback answers come in and their posts run. */
    public static void settle() {
        // 25 rounds, about 0.5 s of sleeping, used where a check asserts that something did not
        // happen.
        settle(25);
    }

    static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Runs whatever answers have been posted so far, then sleeps in real time so the
            // server can respond.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
