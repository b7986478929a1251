/*
 * Drives the start page the way the app reaches it: StartActivity is set up, and the intent it
 * starts is used to build the page. Before that, each test writes a start-page config into the
 * cache through useConfig, so the page sees that config when created. The tests cover the
 * countdown, back press, the four ad types' layouts, the market download button, and the cases
 * that go straight to the main screen. Time moves only when Robolectric's main looper is idled, so
 * countdowns run without real waiting. useConfig, reread and config are public static so the
 * config test reuses them.
 */
package com.cyvatix.dmadstartpage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvatix.dmadstartpage.Config.DMAdStartPageConfig;
import com.cyvatix.dmadstartpage.R;
import com.cyvatix.heartrate.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DMAdStartPageActivityTest {

    /**
     * Used as a start or stop time. With start 0 and this stop time the page stays up, while a
     * stop time of 1 sends it straight to main.
     */
    private static final String FUTURE = "4102444800";

    /** Writes recommend_config into the cache file the config reads (null: none), and has it read anew. */
    public static DMAdStartPageConfig useConfig(String json) throws Exception {
        // The cache is deleted first so that a null json leaves no file at all, which the config
        // then reads as the bundled default.
        File cache = new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(Environment.MEDIA_MOUNTED)[0], ".config.json");
        cache.delete();
        if (json != null) {
            try (FileWriter out = new FileWriter(cache)) {
                out.write(json);
            }
        }
        return reread();
    }

    /** A new config instance, as at the next start of the app. */
    public static DMAdStartPageConfig reread() throws Exception {
        // Nulling the private static instance field by reflection is how both test classes get a
        // config built anew from the cache; @After does the same so no instance leaks into the
        // next test.
        setStaticField(DMAdStartPageConfig.class, "instance", null);
        return DMAdStartPageConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void forget() throws Exception {
        setStaticField(DMAdStartPageConfig.class, "instance", null);
    }

    /**
     * The JSON is written with single quotes, swapped for double quotes at the end, so arguments
     * must not contain a quote. close_time is fixed at 3, the first value the countdown test
     * expects. bundle_id com.example.promo is the id the market link must carry, and app_name
     * Promo is the name the layouts must show.
     */
    public static String config(String open, String type, String start, String stop) {
        return ("{'ver':'1.0','open':'" + open + "','start_time':'" + start + "','stop_time':'" + stop + "','ad_type':'" + type
                + "','close_time':'3','img_download_url':'','cache':'0','bundle_id':'com.example.promo','app_icon':'','app_name':'Promo'}")
                .replace('\'', '"');
    }

    /** Starts the app as the launcher does and follows StartActivity to the start page. */
    private static ActivityController<DMAdStartPageActivity> openPage() {
        // setup runs StartActivity's lifecycle, and it must start the page. The intent it sent is
        // reused to build the page, so the page gets whatever extras StartActivity put in.
        Intent next = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(DMAdStartPageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DMAdStartPageActivity.class, next).setup();
    }

    private static DMAdStartPageActivity startPage() {
        return openPage().get();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the second call being null proves
     * main was started exactly once; the page must also be finishing.
     */
    private static void assertOpensMainOnce(Activity page) {
        assertEquals("com.cyvatix.heartrate.MainActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    /**
     * Advances the main looper's clock, running any delayed messages a countdown has posted within
     * that span.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countdownTicksThenOpensMain() throws Exception {
        // After 1 s the text reads 2 and nothing is launched yet. After 2 s more it reads 0 and
        // main opens exactly once.
        useConfig(config("1", "2", "0", FUTURE));
        DMAdStartPageActivity page = startPage();
        TextView time = page.findViewById(R.id.start_time_textview);
        assertEquals("3", time.getText().toString());
        idle(1);
        assertEquals("2", time.getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        idle(2);
        assertEquals("0", time.getText().toString());
        assertOpensMainOnce(page);
    }

    @Test
    public void backDuringCountdownOpensNothingLater() throws Exception {
        // Back after one second must finish the page. The controller then destroys it, and 5 more
        // seconds, well past the countdown's end, must still bring no launch.
        useConfig(config("1", "2", "0", FUTURE));
        ActivityController<DMAdStartPageActivity> page = openPage();
        idle(1);
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        idle(5);
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }

    @Test
    public void adTypesChooseSkipOrCountdownAndBottomLayout() throws Exception {
        // Each string in shown gives, in the order of views, 1 for visible and 0 for not. Types 1
        // and 3 show skip, types 2 and 4 the countdown; types 1 and 2 use the first bottom layout,
        // types 3 and 4 the second.
        int[] views = {R.id.start_skip, R.id.start_time_textview, R.id.start_bottom_layout1, R.id.start_bottom_layout2};
        String[] shown = {"1010", "0110", "1001", "0101"};
        for (int type = 1; type <= 4; type++) {
            useConfig(config("1", String.valueOf(type), "0", FUTURE));
            DMAdStartPageActivity page = startPage();
            StringBuilder visible = new StringBuilder();
            for (int id : views) {
                visible.append(page.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
            }
            assertEquals("type " + type, shown[type - 1], visible.toString());
            // The app name is read from the text view of the bottom layout that shows:
            // start_app_name for types 1 and 2, start_app_name2 for 3 and 4.
            TextView name = page.findViewById(type < 3 ? R.id.start_app_name : R.id.start_app_name2);
            assertEquals("Promo", name.getText().toString());
            // the download button stands just above the bottom layout that shows
            View download = page.findViewById(R.id.start_download);
            int bottomMargin = ((ViewGroup.MarginLayoutParams) download.getLayoutParams()).bottomMargin;
            View bottom = page.findViewById(type < 3 ? R.id.start_bottom_layout1 : R.id.start_bottom_layout2);
            // The download button's bottom edge plus its bottom margin must equal the top of the
            // bottom layout in use, so the button sits directly on it for every type.
            assertEquals("type " + type, bottom.getTop(), download.getBottom() + bottomMargin);
        }
        useConfig(config("1", "3", "0", FUTURE));
        DMAdStartPageActivity page = startPage();
        page.findViewById(R.id.start_skip).performClick();
        assertOpensMainOnce(page);
    }

    @Test
    public void downloadOpensMarketAndReturnOpensMain() throws Exception {
        useConfig(config("1", "1", "0", FUTURE));
        DMAdStartPageActivity page = startPage();
        // No activity resolves the market intent yet, so a click shows a toast and launches
        // nothing.
        page.findViewById(R.id.start_download).performClick();
        assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        Uri details = Uri.parse("market://details?id=com.example.promo");
        // Registering a resolver for this exact market intent lets a click go through. A new page
        // is then started for the second click.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, details), store);
        page = startPage();
        page.findViewById(R.id.start_download).performClick();
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals(details, market.getData());
        idle(5); // no countdown while in the market
        assertNull(shadowOf(page).getNextStartedActivity());
        // Coming back from the market with a cancelled result is what sends the page on to main.
        shadowOf(page).receiveResult(market, Activity.RESULT_CANCELED, null);
        assertOpensMainOnce(page);
    }

    @Test
    public void closedOutsideTimeOrOfflineOpensMainAtOnceOnly() throws Exception {
        // Three configs that keep the ad from showing: open 0; a window starting at FUTURE and
        // ending at FUTURE with an extra digit; and a window whose stop time is 1. Each must open
        // main at once.
        String[] configs = {config("0", "1", "0", FUTURE), config("1", "1", FUTURE, FUTURE + "0"), config("1", "1", "0", "1")};
        for (String json : configs) {
            useConfig(json);
            assertOpensMainOnce(startPage());
        }
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network marked disconnected, even open 1 must go straight to main.
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        for (String open : new String[]{"1", "0"}) {
            useConfig(config(open, "1", "0", FUTURE));
            assertOpensMainOnce(startPage());
        }
    }
}
