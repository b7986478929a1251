/*
 * Checks that the home screen shows ads only while the user holds no active subscription. setUp
 * starts a local PayServer as the payment host and marks the terms as accepted. The test then
 * builds the home screen for a new user, after an expired subscription and after an active one.
 * Ads count as shown when the splash screen is started and the banner container has children. In
 * the active case the test first waits until the manager refuses the banner, then checks that a
 * new home screen shows neither.
 */
package com.cyvatix.heartrate;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvatix.dmadvertisement.DMAdvertiseManager;
import com.cyvatix.heartrate.activity.PayActivityTest;
import com.cyvatix.pymanager.PYManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen ads (banner and splash) for users who are not subscribed; a subscriber's app closes its ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {

    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        // The server's address becomes the payment manager's host, so subscription queries reach
        // it.
        PYManager.getInstance().mUrlHost = server.start();
        // Not the first start: the terms were accepted, so the home screen checks for ads.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putBoolean("isUser", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void adsOnlyForUsersNotSubscribed() {
        // Expiry times are in seconds: now - 60 is one minute past and counts as expired, now +
        // 86400 is a day ahead and counts as active.
        long now = System.currentTimeMillis() / 1000;
        // New user, then an expired subscription the app has checked: both get the ads.
        MainActivity main = assertHomeShowsAds(true);
        server.setSubscription("year", now - 60);
        appChecksSubscription();
        assertHomeShowsAds(true);

        server.setSubscription("year", now + 86400);
        // Here the test polls rather than settles: the query must end with the manager refusing
        // the banner for the screen built earlier.
        MyApplication.getInstances().initPYSuvscirbeQueryModel();
        PayActivityTest.waitFor(() -> !adsOpen(main));
        assertHomeShowsAds(false);
    }

    private static void appChecksSubscription() {
        MyApplication.getInstances().initPYSuvscirbeQueryModel();
        PayActivityTest.settle();
    }

    private static MainActivity assertHomeShowsAds(boolean shown) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle lets the ad checks finish before the started intent and banner children are read.
        PayActivityTest.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        ViewGroup banner = main.findViewById(R.id.main_ad_bg);
        if (shown) {
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(banner.getChildCount() > 0);
        } else {
            assertNull(next);
            assertEquals(0, banner.getChildCount());
        }
        return main;
    }

    private static boolean adsOpen(MainActivity main) {
        // presentBannerAd is called only for its result. The banner goes into a throwaway layout
        // and no listener is passed.
        return DMAdvertiseManager.sharedInstance().presentBannerAd("Main_Banner", main, new RelativeLayout(main),
                new RelativeLayout.LayoutParams(1, 1), 2, null);
    }
}
