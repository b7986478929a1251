package com.cyvatix.heartrate.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.config.HTConfig;
import com.cyvatix.heartrate.util.HTUtils;
import com.cyvatix.pymanager.PYManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SetActivity's free week: back from the market after more than 25 s (SetActivity reads the clock Robolectric moves). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvatix.heartrate.activity.SetActivity")
public class SetActivityFreeTrialTest {

    private PayServer server;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        PYManager.getInstance().mUrlHost = server.start();
        server.setAppKey(PYManager.getInstance().mAppKey);
        HTConfig.getInstance().mConfigData.free_buy = "1";
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.example.market";
        market.activityInfo.name = "com.example.market.Details";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, SetActivity.marketUri()), market);
    }

    @After
    public void tearDown() {
        server.stop();
        HTConfig.getInstance().mConfigData.free_buy = "0";
    }

    @Test
    public void newUserBackFromMarketAfter25sGetsFreeWeek() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        View good = set.findViewById(R.id.set_title_text);
        PayActivityTest.waitFor(() -> good.getVisibility() == View.VISIBLE);

        // Back after 10 s: no free order.
        returnFromMarket(set, good, 10);
        PayActivityTest.settle();
        assertTrue(server.getFreeOrders().isEmpty());

        returnFromMarket(set, good, 26);
        assertEquals(SetActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        PayActivityTest.waitFor(() -> ShadowToast.showedToast("您已获得7天免费试用期"));
        PayServer.Order order = server.getFreeOrders().get(0);
        assertEquals("170:1", order.productId);
        assertEquals(HTUtils.getUserID(), order.uid);
        assertEquals(PYManager.getInstance().mAppID, order.appId);
    }

    private static void returnFromMarket(SetActivity set, View good, int seconds) {
        good.performClick();
        ShadowActivity.IntentForResult market = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(2000, market.requestCode);
        assertEquals(SetActivity.marketUri(), market.intent.getData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(set).receiveResult(market.intent, Activity.RESULT_OK, null);
    }
}
