/*
 * Tests the config singleton's three sources: the bundled ht_config.json, a remote copy that is
 * cached, and a cached copy that is read on the next start. The static instance is cleared so each
 * getInstance call rebuilds from disk. An invalid cache must be ignored in favour of the bundled
 * values.
 */
package com.cyvatix.heartrate.config;

import static com.cyvatix.dmadstartpage.Config.DMAdStartPageConfigTest.serve;
import static com.cyvatix.heartrate.activity.PayActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Environment;

import com.cyvatix.dmadvertisement.util.DMAdUtility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class HTConfigTest {

    /**
     * One-slot holder handed to serve, so stop can shut down whichever server it received.
     */
    private final HttpServer[] mServer = new HttpServer[1];

    @After
    public void stop() throws Exception {
        if (mServer[0] != null) {
            mServer[0].stop(0);
        }
        // Clearing the singleton keeps later tests from inheriting this test's loaded or remote
        // config.
        setStaticField(HTConfig.class, "instance", null);
    }

    /** Writes ht_config.json into the cache the config reads (null: leaves it), then a new instance reads it. */
    private static HTConfig reread(String cache) throws Exception {
        if (cache != null) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDirs(Environment.MEDIA_MOUNTED)[0], "ht_config.json");
            try (FileWriter out = new FileWriter(file)) {
                out.write(cache);
            }
        }
        // Dropping the instance forces getInstance to read the files again, which is how these
        // tests stand for an app restart.
        setStaticField(HTConfig.class, "instance", null);
        return HTConfig.getInstance();
    }

    private static String bundled() {
        // The text the tests treat as the bundled config. Edits to it are made by exact string
        // replacement.
        return DMAdUtility.getConfigFileString(RuntimeEnvironment.getApplication(), "ht_config.json");
    }

    @Test
    public void remoteConfigIsCachedAndReadNextTime() throws Exception {
        HTConfig config = reread(null);
        // The bundled value is "0". The replace on the next line depends on the exact spacing of
        // "\"audit_mode\": \"0\"". If it does not match, the served copy is unchanged and waitFor
        // never succeeds.
        assertEquals("0", config.mConfigData.audit_mode);
        config.loadRemoteConfig(serve(mServer, "ht_config.json", bundled().replace("\"audit_mode\": \"0\"", "\"audit_mode\": \"1\"")));
        // Waits until the live instance has applied the remote data.
        waitFor(() -> "1".equals(config.mConfigData.audit_mode));
        // the next start reads the cached copy
        assertEquals("1", reread(null).mConfigData.audit_mode);
    }

    @Test
    public void invalidCacheFallsBackToBundled() throws Exception {
        String valid = bundled().replace("\"free_buy\": \"0\"", "\"free_buy\": \"1\"");
        assertEquals("1", reread(valid).mConfigData.free_buy);
        // Three bad caches: a copy with the privacyUrlEN key removed (the regex cuts from the key
        // through the next comma), truncated JSON, and an empty string.
        for (String bad : new String[]{valid.replaceAll("\"privacyUrlEN\"[^,]*,", ""), "{not json", ""}) {
            HTConfigData data = reread(bad).mConfigData;
            // free_buy falls back to "0" even when the rest of the cache parses, so a copy missing
            // one field is rejected whole.
            assertEquals(bad, "0", data.free_buy);
            assertEquals("https://config.example/privacy_en.html", data.privacyUrlEN);
        }
    }
}
