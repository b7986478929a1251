/*
 * Tests the ad manager end to end under Robolectric: where its config comes from (bundled,
 * downloaded, cached), which SDK's banner view a scene produces, and how scenes pick units and
 * apply closing, mute, delay and probability. init writes an optional cache file, clears the
 * singleton and starts a new manager against a config url. The @After hook stops any local server
 * and clears the singleton again. The listener records each success as "shown" plus the unit name
 * and each failure as its message. present joins what one call recorded into a string.
 */
package com.cyvatix.dmadvertisement;

import static com.cyvatix.dmadstartpage.Config.DMAdStartPageConfigTest.serve;
import static com.cyvatix.heartrate.activity.PayActivityTest.settle;
import static com.cyvatix.heartrate.activity.PayActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvatix.dmadvertisement.model.DMAdUnit;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.activity.Main2Activity;
import com.cyvatix.heartrate.activity.ResultActivity;
import com.google.android.gms.ads.AdView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DMAdvertiseManagerTest {

    /** Nothing listens here: the download fails at once. */
    private static final String OFFLINE = "http://127.0.0.1:1/config/adConfig.json";

    private final HttpServer[] mServer = new HttpServer[1];
    private final List<String> mResults = new ArrayList<>();
    private final DMAdDefine.AdvertiseListener mListener = new DMAdDefine.AdvertiseListener() {
        @Override
        public void successBlock(DMAdUnit unit) {
            mResults.add("shown " + unit.unitName);
        }

        @Override
        public void failureBlock(String errorMsg) {
            mResults.add(errorMsg);
        }
    };

    @After
    public void stop() throws Exception {
        if (mServer[0] != null) {
            mServer[0].stop(0);
        }
        setStaticField(DMAdvertiseManager.class, "mInstance", null);
    }

    /** An ad config with AdMob and Tencent units of several types; admobOpen switches AdMob. */
    static String adConfig(String admobOpen) {
        // Quotes are swapped as in the start-page test's config. Each scene exercises a rule:
        // Order lists a missing unit and a closed one before tx_inter, with spaces around names;
        // Ghost names only a missing unit; Both is muted and lists AdMob first; Late has a 1.5 s
        // delay; Half has a probability just under 1; Off is closed.
        return ("{'ver':'2.0','admob':{'appid':'am-app','open':'" + admobOpen + "',"
                + "'interstitial':{'data':[{'id':'am1','name':'am_inter','open':'1','num':'1'}]},"
                + "'banner':{'data':[{'id':'am2','name':'am_banner','open':'1'}]}},"
                + "'tencent':{'appid':'tx-app','open':'1',"
                + "'interstitial':{'data':[{'id':'tx1','name':'tx_inter','open':'1'},{'id':'tx2','name':'tx_off','open':'0'}]},"
                + "'native_unified':{'data':[{'id':'tx4','name':'tx_native','open':'1','num':'0'}]},"
                + "'banner':{'data':[{'id':'tx3','name':'tx_banner','open':'1'}]}},"
                + "'scenes':[{'name':'Main_Banner','order':'am_banner'},{'name':'Feed','order':'tx_native'},{'name':'Off','open':'0','order':'tx_inter'},"
                + "{'name':'Order','order':'ghost, tx_off ,tx_inter'},{'name':'Ghost','order':'ghost'},"
                + "{'name':'Both','mute':'1','order':'am_inter,tx_inter'},{'name':'Late','delayed':'1.5','order':'am_inter'},"
                + "{'name':'Half','probability':'0.9999999','order':'am_inter'}]}").replace('\'', '"');
    }

    /**
     * The test reads this file's existence and length to tell whether a download was stored.
     */
    private static File cache() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(Environment.MEDIA_MOUNTED)[0], "adConfig.json");
    }

    /** A new manager started as the app does, after writing the cached config (null: as it is). */
    private static DMAdvertiseManager init(String cache, String url) throws Exception {
        // A null cache leaves the file as it is, so a config downloaded by one init is what the
        // next init reads.
        if (cache != null) {
            try (FileWriter out = new FileWriter(cache())) {
                out.write(cache);
            }
        }
        setStaticField(DMAdvertiseManager.class, "mInstance", null);
        DMAdvertiseManager.sharedInstance().init(RuntimeEnvironment.getApplication(), url, true);
        // Idling runs whatever init posted to the main looper before the test looks at ads.
        idle();
        return DMAdvertiseManager.sharedInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presents the scene's banner into a new RelativeLayout and returns the last child added, so
     * the caller can check which SDK's view class it is.
     */
    private View banner(String scene) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout box = new RelativeLayout(activity);
        DMAdvertiseManager.sharedInstance().presentBannerAd(scene, activity, box,
                new RelativeLayout.LayoutParams(-2, -2), 2, mListener);
        idle();
        return box.getChildAt(box.getChildCount() - 1);
    }

    /** Loads the scene's Tencent interstitials, then presents the scene; returns what the listener heard. */
    private String present(String scene) {
        // Clearing first makes the result hold only this call's events. Tencent interstitials are
        // loaded before presenting so that Tencent units have something to show.
        mResults.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DMAdvertiseManager.sharedInstance().loadTencentInterstitialAD(scene, activity, () -> { });
        idle();
        DMAdvertiseManager.sharedInstance().presentFullScreenAD(scene, activity, mListener);
        idle();
        return String.join("; ", mResults);
    }

    @Test
    public void configFromBundleThenRemoteThenCache() throws Exception {
        // OFFLINE fails at once, so the bundled config is used, and its Main_Banner yields a
        // Tencent banner.
        init(null, OFFLINE);
        assertTrue(banner("Main_Banner") instanceof UnifiedBannerView);
        assertEquals("[shown tx_banner]", mResults.toString());

        // an error answer is no new config, whatever its body
        boolean[] answered = {false};
        // A 404 whose body is a valid config. answered turns true once the handler has written it,
        // and settle then lets the manager finish with the reply.
        mServer[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer[0].createContext("/", exchange -> {
            byte[] bytes = adConfig("1").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            answered[0] = true;
        });
        mServer[0].start();
        init(null, "http://127.0.0.1:" + mServer[0].getAddress().getPort() + "/config/adConfig.json");
        waitFor(() -> answered[0]);
        settle();
        // The error answer must write no cache and leave the bundled Tencent banner in place.
        assertFalse(cache().exists());
        assertTrue(banner("Main_Banner") instanceof UnifiedBannerView);
        mServer[0].stop(0);

        // A 200 with adConfig("1") must be stored. The wait ends when the file has the body's
        // length, which works because the body is ASCII. With AdMob open, Main_Banner then yields
        // an AdView.
        init(null, serve(mServer, "adConfig.json", adConfig("1")));
        waitFor(() -> cache().length() == adConfig("1").length());
        idle();
        assertTrue(banner("Main_Banner") instanceof AdView);

        // the next start reads the cache; a cached config without scenes gives way to the bundled one
        init(null, OFFLINE);
        assertTrue(banner("Main_Banner") instanceof AdView);
        // replaceAll cuts from the scenes key to the end and closes the object, leaving a cached
        // config without scenes.
        init(adConfig("1").replaceAll(",\"scenes\".*", "}"), OFFLINE);
        assertTrue(banner("Main_Banner") instanceof UnifiedBannerView);
    }

    @Test
    public void screensShowTheirBannersAndInterstitials() throws Exception {
        init(null, OFFLINE);
        ShadowLog.clear();
        // The measuring screen and the result screen are opened, the latter with the rate and line
        // extras it reads. Each must put a Tencent banner first in its ad container, and both
        // success log lines must appear.
        ViewGroup measure = Robolectric.buildActivity(Main2Activity.class).setup().get().findViewById(R.id.main2_ad_bg);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("HeartRate", "80").putExtra("HeartLine", "70##80");
        ViewGroup result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get().findViewById(R.id.result_ad_bg);
        idle();
        assertTrue(measure.getChildAt(0) instanceof UnifiedBannerView);
        assertTrue(result.getChildAt(0) instanceof UnifiedBannerView);
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("DMAdvertisement").forEach(item -> logs.add(item.msg));
        assertTrue(logs.toString(), logs.contains("Start_AD successBlock"));
        assertTrue(logs.toString(), logs.contains("successBlock"));
    }

    @Test
    public void sceneRules() throws Exception {
        // Every check below runs on a cache with AdMob open and no download.
        DMAdvertiseManager manager = init(adConfig("1"), OFFLINE);
        // Failures in turn: an unknown scene, a closed scene, and a scene whose only unit does not
        // exist.
        assertEquals("sceneName = Nope is not found", present("Nope"));
        assertEquals("sceneName = Off is closed", present("Off"));
        assertEquals("unit = ghost is not exist", present("Ghost"));
        // Order passes over the missing ghost and the closed tx_off, trimmed of spaces, and shows
        // tx_inter.
        assertEquals("shown tx_inter", present("Order"));
        ShadowLog.clear();
        // Both shows its first unit, am_inter. Its mute flag must make the first MobileAds log
        // line report muting.
        assertEquals("shown am_inter", present("Both"));
        assertEquals("setAppMuted true", ShadowLog.getLogsForTag("MobileAds").get(0).msg);
        // The expected string pins the outcome of each of three draws against probability
        // 0.9999999: shown, refused, shown.
        assertEquals("shown am_inter; sceneName = Half probability should not show.; shown am_inter",
                present("Half") + "; " + present("Half") + "; " + present("Half"));

        mResults.clear();
        // Late has delayed 1.5. After 1.4 s of clock nothing is reported; after 0.2 s more, 1.6 s
        // in all, am_inter is shown.
        manager.presentFullScreenAD("Late", Robolectric.buildActivity(Activity.class).setup().get(), mListener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertTrue(mResults.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[shown am_inter]", mResults.toString());

        // the mute setting is kept only while AdMob is open
        manager.setAdMuted(false);
        // setAdMuted(false) clears mMuted while AdMob is open. After an init with AdMob closed the
        // same call leaves it true, and Both reports AdMob closed before falling back to tx_inter.
        assertFalse(manager.mMuted);
        manager = init(adConfig("0"), OFFLINE);
        manager.setAdMuted(false);
        assertTrue(manager.mMuted);
        assertEquals("advertisement admob is closed.; shown tx_inter", present("Both"));

        // a native batch that brought no ads is asked for again once the cache is found empty
        manager.loadTencentNativeAD("Feed", () -> { });
        idle();
        // The log is cleared first so that only the reload triggered by the empty
        // getTencentFeedsAd can produce the onADLoaded line after the next idle.
        ShadowLog.clear();
        assertNull(manager.getTencentFeedsAd("Feed"));
        idle();
        assertTrue(ShadowLog.getLogsForTag("DMAdvertisement").stream().anyMatch(log -> log.msg.equals("onADLoaded: ")));

        // After close, every present fails with the closed message, even for a scene that showed a
        // unit before.
        manager.close();
        assertEquals("advertisement is closed.", present("Order"));
    }
}
