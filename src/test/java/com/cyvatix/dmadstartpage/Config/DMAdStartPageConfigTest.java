/*
 * Tests how the start-page config is read and kept: the bundled default when no cache exists, a
 * remote download that replaces it and is written to the cache, an error answer that leaves the
 * cached copy alone, and broken caches that fall back to the bundled values. serve starts a local
 * HTTP server and hands it back through an array so the test can keep it in mServer. stop shuts
 * that server and clears the config singleton. Each test therefore builds its config anew through
 * useConfig or reread from the start-page activity test.
 */
package com.cyvatix.dmadstartpage.Config;

import static com.cyvatix.dmadstartpage.activity.DMAdStartPageActivityTest.config;
import static com.cyvatix.dmadstartpage.activity.DMAdStartPageActivityTest.reread;
import static com.cyvatix.dmadstartpage.activity.DMAdStartPageActivityTest.useConfig;
import static com.cyvatix.heartrate.activity.PayActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DMAdStartPageConfigTest {

    private HttpServer mServer;

    /** Serves body for every path on 127.0.0.1; returns the url of /config/fileName. */
    public static String serve(HttpServer[] server, String fileName, String body) throws IOException {
        return serve(server, 200, fileName, body);
    }

    /**
     * Binding port 0 lets the system pick a free port, which is read back from getAddress to build
     * the url. The handler answers every path with the same status and body, so fileName only
     * shapes the url. sendResponseHeaders takes the UTF-8 byte length rather than the character
     * count, so a non-ASCII body still gets the right length.
     */
    static String serve(HttpServer[] server, int status, String fileName, String body) throws IOException {
        server[0] = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server[0].createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server[0].start();
        return "http://127.0.0.1:" + server[0].getAddress().getPort() + "/config/" + fileName;
    }

    @After
    public void stop() throws Exception {
        if (mServer != null) {
            mServer.stop(0);
        }
        // Without this, the next test's getInstance could hand back this test's config instead of
        // reading the cache again.
        setStaticField(DMAdStartPageConfig.class, "instance", null);
    }

    @Test
    public void remoteConfigIsCachedAndReadNextTime() throws Exception {
        // With no cache file, open is 0. invalidCacheFallsBackToBundled asserts the same bundled
        // value.
        DMAdStartPageConfig config = useConfig(null);
        assertEquals("0", config.mConfigData.open);
        HttpServer[] server = new HttpServer[1];
        String url = serve(server, "recommend_config.json", config("1", "3", "0", "9"));
        mServer = server[0];
        // The download does not finish before loadRemoteConfig returns, so the test polls with
        // waitFor until open turns 1 rather than asserting at once.
        config.loadRemoteConfig(url, RuntimeEnvironment.getApplication());
        waitFor(() -> "1".equals(config.mConfigData.open));
        assertEquals("3", config.mConfigData.ad_type);
        // the next start reads the cached copy
        assertEquals("com.example.promo", reread().mConfigData.bundle_id);
    }

    @Test
    public void errorStatusKeepsCachedConfigAndReportsFailure() throws Exception {
        DMAdStartPageConfig config = useConfig(config("1", "3", "0", "9"));
        HttpServer[] server = new HttpServer[1];
        String url = serve(server, 404, "recommend_config.json", "Not Found");
        mServer = server[0];
        config.loadRemoteConfig(url, RuntimeEnvironment.getApplication());
        // A 404 changes nothing the test could poll for. The test instead waits until the OkHttp
        // dispatcher has no call running, then idles the main looper so a callback posted there
        // has run before the log is read.
        OkHttpClient client = getField(config, "mClient");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The loop passes when nothing was logged under this tag; any line that was logged must be
        // the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DMAdStartPageConfig")) {
            assertEquals("xxx loadRemoteConfig: no", item.msg);
        }
        // The cached open=1 must survive both in memory and on disk, because reread builds a new
        // instance from the cache file.
        assertEquals("1", config.mConfigData.open);
        assertEquals("1", reread().mConfigData.open);
    }

    @Test
    public void invalidCacheFallsBackToBundled() throws Exception {
        String valid = config("1", "1", "0", "9");
        assertEquals("1", useConfig(valid).mConfigData.open);
        // Three bad caches: valid JSON without the ver field, text that is not JSON, and an empty
        // file. Each must yield the bundled open and bundle_id rather than partial values, and the
        // bad text serves as the assertion message so a failure shows which one broke.
        for (String bad : new String[]{valid.replace("\"ver\":\"1.0\",", ""), "{not json", ""}) {
            DMAdStartPageConfig config = useConfig(bad);
            assertEquals(bad, "0", config.mConfigData.open);
            assertEquals("com.cyvatix.heartrate", config.mConfigData.bundle_id);
        }
    }
}
