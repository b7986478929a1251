/*
 * Robolectric tests for SetActivity. Before each test a local PayServer is started, its address is
 * set as PYManager's host, and the shared HTConfig flags audit_mode and free_buy are reset to "0".
 * The tests cover the list rows and buttons, including the rate, share, help, web and popup rows
 * and the pay button. They check that the reminder button opens PayActivity unless a subscription
 * or audit mode allows RemindActivity, which also needs both calendar permissions. Other tests
 * check the pro icon and praise button against the server's answer, and the free week after coming
 * back from the market. started() drains the screens the activity has launched while letting the
 * server calls settle.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyvatix.heartrate.MainActivity;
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
import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own server.
     */
    private final PayServer server = new PayServer();

    @Before
    public void setUp() throws Exception {
        // start() returns the server's address, which is put in the PYManager singleton so its
        // requests reach this server.
        PYManager.getInstance().mUrlHost = server.start();
        // HTConfig is a shared singleton that some tests set to "1", so both flags are reset here
        // before every test.
        HTConfig.getInstance().mConfigData.audit_mode = "0";
        HTConfig.getInstance().mConfigData.free_buy = "0";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent next(Activity activity) {
        // Each call takes one started intent off the shadow's queue and gives null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Class names of the screens started, waiting until count have come or 3 s passed. */
    private static List<String> started(Activity activity, int count) {
        List<String> names = new ArrayList<>();
        // Stops early once count names are collected; asking for more than should come, e.g. 2
        // where only PayActivity is expected, makes the loop wait all rounds, which shows no extra
        // screen was started.
        for (int round = 0; round < 150 && names.size() < count; round++) {
            PayActivityTest.settle(1);
            // Drains every intent queued since the last round.
            for (Intent i; (i = next(activity)) != null; ) {
                if (i.getComponent() != null) { // not the platform's permission request
                    String name = i.getComponent().getClassName();
                    // Inserting at the front leaves the list in start order, e.g. Help2Activity,
                    // WebActivity, PayActivity.
                    names.add(0, name.substring(name.lastIndexOf('.') + 1)); // the newest is given first
                }
            }
        }
        return names;
    }

    private static void clickRow(SetActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // Uses the adapter's own view for the row and the position as the id, so the list's item
        // click listener runs as it would for a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void installMarket() {
        // Registers an app for ACTION_VIEW on the market URI; without it, the rate row only shows
        // a toast and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, SetActivity.marketUri()), PayActivityTest.resolveInfo("com.example.market"));
    }

    private static void grant(String... permissions) {
        // Granted permissions make permission checks pass, so the activity skips the request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void rowsAndButtonsFromHomeScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_setting).performClick();
        // SetActivity is built from the intent the home screen's settings button started.
        SetActivity activity = Robolectric.buildActivity(SetActivity.class, next(main)).setup().get();

        clickRow(activity, 0);
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.app_shop), ShadowToast.getTextOfLatestToast());
        installMarket();
        clickRow(activity, 0);
        // With a market app present the rate row starts the market for a result with request code
        // 2000, and the praise button opens the same URI.
        ShadowActivity.IntentForResult rate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.cyvatix.heartrate", rate.intent.getDataString());
        assertEquals(2000, rate.requestCode);
        activity.findViewById(R.id.set_title_text).performClick();
        assertEquals(SetActivity.marketUri(), next(activity).getData());

        clickRow(activity, 1);
        // The share row starts a chooser whose wrapped intent sends plain text: the app name
        // directly followed by the download link.
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name) + "https://heartrate.example/download",
                send.getStringExtra(Intent.EXTRA_TEXT));
        clickRow(activity, 2);
        clickRow(activity, 3);
        activity.findViewById(R.id.set_pro).performClick();
        // Rows 2 and 3 and the pro button each start one screen, collected in the order they were
        // started.
        assertEquals(List.of("Help2Activity", "WebActivity", "PayActivity"), started(activity, 3));
        clickRow(activity, 4);
        // Row 4 shows a popup rather than starting a screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        activity.findViewById(R.id.main_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reminderButtonOpensPayOnceOrRemindForSubscriber() throws Exception {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        View clock = activity.findViewById(R.id.set_clock);
        clock.performClick();
        // Without a subscription or audit mode the reminder button opens PayActivity only.
        assertEquals(List.of("PayActivity"), started(activity, 2));

        // The subscription expires one day ahead, given in epoch seconds.
        server.setSubscription("235:1", System.currentTimeMillis() / 1000 + 86400);
        // Both calendar permissions are granted up front, so the click goes straight to
        // RemindActivity.
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        clock.performClick();
        assertEquals(List.of("RemindActivity"), started(activity, 2));
    }

    @Test
    public void auditModeSkipsSubscriptionButNeedsBothCalendarPermissions() throws Exception {
        HTConfig.getInstance().mConfigData.audit_mode = "1";
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        // In audit mode the pay layout shows and the pro icon is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_pay_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.set_remind_pro_icon).getVisibility());
        // Only write access is granted, so the click asks for READ_CALENDAR; started() skips the
        // request intent because it has no component.
        grant(Manifest.permission.WRITE_CALENDAR);
        activity.findViewById(R.id.set_clock).performClick();
        Main2ActivityTest.answer(activity, Manifest.permission.READ_CALENDAR, false);
        // Denied: no screen is started.
        assertEquals(List.of(), started(activity, 1));
        activity.findViewById(R.id.set_clock).performClick();
        Main2ActivityTest.answer(activity, Manifest.permission.READ_CALENDAR, true);
        // Granted on the second try: RemindActivity is started.
        assertEquals(List.of("RemindActivity"), started(activity, 2));
    }

    @Test
    public void proIconAndPraiseButtonFollowTheServerAnswer() throws Exception {
        HTConfig.getInstance().mConfigData.free_buy = "1";
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        View praise = activity.findViewById(R.id.set_title_text);
        // The praise button appears only after the server answers, so the test polls until it is
        // visible.
        PayActivityTest.waitFor(() -> praise.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, praise.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_remind_pro_icon).getVisibility());
        // Without a subscription and with free_buy "1", the pro icon shows and the pay layout is
        // gone.
        assertEquals(View.GONE, activity.findViewById(R.id.set_pay_layout).getVisibility());

        server.setSubscription("233:1", System.currentTimeMillis() / 1000 + 86400);
        SetActivity paid = Robolectric.buildActivity(SetActivity.class).setup().get();
        View icon = paid.findViewById(R.id.set_remind_pro_icon);
        // With a subscription the pro icon turns invisible and the praise button is gone.
        PayActivityTest.waitFor(() -> icon.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertEquals(View.GONE, paid.findViewById(R.id.set_title_text).getVisibility());
    }

    /** The free week: back from the market after more than 25 s (SetActivity reads the clock Robolectric moves). */
    @Test
    @Config(instrumentedPackages = "com.cyvatix.heartrate.activity.SetActivity")
    public void newUserBackFromMarketAfter25sGetsFreeWeek() {
        // The server is given PYManager's app key before the free order is requested.
        server.setAppKey(PYManager.getInstance().mAppKey);
        HTConfig.getInstance().mConfigData.free_buy = "1";
        installMarket();
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        View good = set.findViewById(R.id.set_title_text);
        PayActivityTest.waitFor(() -> good.getVisibility() == View.VISIBLE);

        // Back after 10 s: no free order.
        returnFromMarket(set, good, 10);
        // Lets any request from the 10 s return finish, then checks that none made a free order.
        PayActivityTest.settle();
        assertTrue(server.getFreeOrders().isEmpty());

        returnFromMarket(set, good, 26);
        // After the 26 s return SetActivity is started again.
        assertEquals(SetActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The test waits for the activity's toast text, then checks the free order the server
        // recorded.
        PayActivityTest.waitFor(() -> ShadowToast.showedToast("您已获得7天免费试用期"));
        PayServer.Order order = server.getFreeOrders().get(0);
        // The order carries this product id, the device's user id and PYManager's app id.
        assertEquals("170:1", order.productId);
        assertEquals(HTUtils.getUserID(), order.uid);
        assertEquals(PYManager.getInstance().mAppID, order.appId);
    }

    private static void returnFromMarket(SetActivity set, View good, int seconds) {
        // Clicking praise starts the market for a result, and the test checks the request code and
        // URI before moving time.
        good.performClick();
        ShadowActivity.IntentForResult market = shadowOf(set).getNextStartedActivityForResult();
        assertEquals(2000, market.requestCode);
        assertEquals(SetActivity.marketUri(), market.intent.getData());
        // Moves the simulated clock forward by the given seconds, which is the time away from the
        // market the activity measures, and runs any tasks due in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Delivers the market result to the activity with RESULT_OK and no data, matched to the
        // request the click made.
        shadowOf(set).receiveResult(market.intent, Activity.RESULT_OK, null);
    }
}
