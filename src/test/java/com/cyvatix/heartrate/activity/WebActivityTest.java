/*
 * Tests the two web page activities against a local HTTP server. Each activity is expected to show
 * a bundled asset page first, then fetch the page's configured URL into a file under the external
 * files directory and switch the WebView to that file. Setup points the config's page URL fields
 * at the server. The gate latch holds every response back, so a test can check the asset URL
 * before the download lands. A cached copy is shown at once, and a failed fetch must leave it in
 * place.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.config.HTConfig;
import com.cyvatix.heartrate.config.HTConfigData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Bound per test in setUp and stopped in tearDown, so each test gets a fresh port.
     */
    private HttpServer server;
    private String base;
    /** Holds each answer back until the test has seen what is shown first. */
    private volatile CountDownLatch gate = new CountDownLatch(1);

    /** Serves every path with the path itself as the page, under /missing/ as a 404 error page. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                // Waits at most 5 s. If no test opens the gate, the handler still answers after
                // the timeout. An interrupt is dropped and the answer goes out at once.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // The body is the request path itself, so a cached file's contents show which
            // configured URL was fetched.
            byte[] body = ex.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            // Status follows the prefix: "/missing/agreementUrlEN" gets 404 and "/agreementUrlEN"
            // gets 200. The body is sent with either status, so a client must check the code to
            // reject it.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().startsWith("/missing/") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response so the client sees a complete body.
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Rewrites the URL fields of the shared config instance for this test's port.
        urls(base);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once and frees the port before the next test binds another.
        server.stop(0);
    }

    /** Points each configured page URL at prefix + "/" + its field name. */
    private static void urls(String prefix) throws Exception {
        // getField needs six public fields named page plus language, such as privacyUrlTC. With
        // prefix base + "/missing", privacyUrlEN becomes base + "/missing/privacyUrlEN", which the
        // server answers with 404.
        for (String page : new String[]{"privacyUrl", "agreementUrl"}) {
            for (String lang : new String[]{"CN", "TC", "EN"}) {
                HTConfigData.class.getField(page + lang).set(HTConfig.getInstance().mConfigData, prefix + "/" + page + lang);
            }
        }
    }

    private static File cache(String name) {
        // Returns the first entry of the external files dirs for the MEDIA_MOUNTED argument. The
        // tests expect downloads and cached copies to live there.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(Environment.MEDIA_MOUNTED)[0], name);
    }

    private static String shown(Activity activity, int webId) {
        // Reads the URL last loaded into the WebView with that id, as recorded by Robolectric's
        // shadow. It is not what was rendered.
        return shadowOf((WebView) activity.findViewById(webId)).getLastLoadedUrl();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Activity open(Class<? extends Activity> type, String pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("type", pageType);
        // A null type leaves the extra null. setup() drives the activity through creation to
        // resumed before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void privacyPageShowsAssetThenDownloadedCopy() throws Exception {
        // A null type gives the privacy page, in English under the default locale.
        Activity activity = open(WebActivity.class, null);
        assertEquals("file:///android_asset/privacy_en.html", shown(activity, R.id.set_web));
        // Opened only after the asset URL is checked, so the download cannot overtake that check.
        gate.countDown();
        File file = cache("privacy_en.html");
        PayActivityTest.waitFor(() -> ("file://" + file).equals(shown(activity, R.id.set_web)));
        assertEquals("file://" + file, shown(activity, R.id.set_web));
        // "/privacyUrlEN" proves the English privacy URL was the one fetched.
        assertEquals("/privacyUrlEN", read(file));
        activity.findViewById(R.id.web_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAndUrlFollowTypeAndLocale() throws Exception {
        // Columns are activity, type extra, resource qualifiers, expected asset file and expected
        // fetched path. StartWebActivity shows the privacy page even for "agreement". "fr-rFR"
        // falls back to English and plain "zh" maps to CN.
        Object[][] cases = {
                {WebActivity.class, "agreement", "zh-rTW", "user_agreement_tc.html", "/agreementUrlTC"},
                {WebActivity.class, "agreement", "zh-rCN", "user_agreement_cn.html", "/agreementUrlCN"},
                {WebActivity.class, "agreement", "fr-rFR", "user_agreement_en.html", "/agreementUrlEN"},
                {WebActivity.class, "privacy", "zh-rTW", "privacy_tc.html", "/privacyUrlTC"},
                {StartWebActivity.class, "agreement", "zh-rTW", "privacy_tc.html", "/privacyUrlTC"},
                {StartWebActivity.class, null, "zh", "privacy_cn.html", "/privacyUrlCN"},
                {StartWebActivity.class, null, "en-rGB", "privacy_en.html", "/privacyUrlEN"},
        };
        for (Object[] c : cases) {
            // The previous case already counted its latch down, so a fresh one is needed to hold
            // this case's answer. The field is volatile, so the server thread sees the swap.
            gate = new CountDownLatch(1);
            // Set before the activity is built so its language choice follows these qualifiers.
            RuntimeEnvironment.setQualifiers((String) c[2]);
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) c[0], (String) c[1]);
            int web = c[0] == WebActivity.class ? R.id.set_web : R.id.start_web;
            assertEquals(c[2] + "", "file:///android_asset/" + c[3], shown(activity, web));
            gate.countDown();
            File file = cache((String) c[3]);
            PayActivityTest.waitFor(() -> shown(activity, web).equals("file://" + file));
            assertEquals(c[2] + "", c[4], read(file));
            // Deleting matters because rows 4 and 5 share privacy_tc.html. A leftover file would
            // be shown at once instead of the asset. The assert also confirms the download was
            // written.
            assertTrue(file.delete());
        }
    }

    @Test
    public void cachedCopyFirstAndFailedDownloadKeepsIt() throws Exception {
        // No server, then an error page: neither replaces the cached copy.
        Object[][] cases = {
                {"http://127.0.0.1:1", WebActivity.class, R.id.set_web, "user_agreement_en.html"},
                {base + "/missing", WebActivity.class, R.id.set_web, "user_agreement_en.html"},
                {base + "/missing", StartWebActivity.class, R.id.start_web, "privacy_en.html"},
        };
        // Opened once before the loop. Both failing cases then answer without waiting: port 1
        // refuses the connection and "/missing" returns 404.
        gate.countDown();
        for (Object[] c : cases) {
            urls((String) c[0]);
            File file = cache((String) c[3]);
            Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) c[1], "agreement");
            assertEquals("file://" + file, shown(activity, (int) c[2]));
            // Lets the failed fetch finish before the second check, so an overwrite would be
            // caught.
            PayActivityTest.settle();
            assertEquals("file://" + file, shown(activity, (int) c[2]));
            assertEquals(c[0] + "", "old", read(file));
        }
    }

    @Test
    public void startWebTellReturns2222AndCloseFinishes() throws Exception {
        // An unreachable server keeps a download from running during the button checks.
        urls("http://127.0.0.1:1");
        Activity activity = open(StartWebActivity.class, null);
        activity.findViewById(R.id.start_web_tell).performClick();
        assertTrue(activity.isFinishing());
        // The tell button finishes with result code 2222 and a "flag" extra of "0".
        assertEquals(2222, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("flag"));

        Activity other = open(StartWebActivity.class, null);
        other.findViewById(R.id.start_web_close).performClick();
        assertTrue(other.isFinishing());
        // The close button finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
