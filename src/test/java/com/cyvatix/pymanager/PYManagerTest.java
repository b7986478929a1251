/*
 * Checks that a subscription query is posted to host + "/cbuy/querySubOrder" with a sign equal to
 * the lowercase hex MD5 of user ID, app ID, request timestamp and app key. A local server decodes
 * each form body into a map, adds the request path, queues it, and replies with a failure. The
 * test then rebuilds the expected sign from the sent timestamp.
 */
package com.cyvatix.pymanager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PYManagerTest {

    private final PYManager py = PYManager.getInstance();

    @Test
    public void requestSignsAreMd5OfFieldsAndAppKey() throws Exception {
        // Capacity 10. add throws if the queue is full, which only happens if more posts arrive
        // than are taken.
        BlockingQueue<Map<String, String>> forms = new ArrayBlockingQueue<>(10);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // Limit 2 keeps any '=' inside a value. A pair without '=' would fail at kv[1].
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            // Stored under "path", so a form field of the same name would be overwritten.
            form.put("path", ex.getRequestURI().getPath());
            forms.add(form);
            // The reply reports failure, so the query's result handling is not exercised here.
            byte[] out = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        // The host ends in "/index.php", so the expected path is "/index.php/cbuy/querySubOrder".
        py.mUrlHost = "http://127.0.0.1:" + http.getAddress().getPort() + "/index.php";
        // A non-empty key ensures the sign depends on more than the sent fields.
        assertFalse(py.mAppKey.isEmpty());
        // Order matters: user ID then app ID. For example, IDs "7" and "3", timestamp "123" and
        // key K give md5("73123" + K).
        String ids = py.mUserID + py.mAppID;
        try {
            // A null callback is passed. Only the outgoing request is checked.
            py.pySubscribeQuery(null);
            Map<String, String> f = take(forms);
            assertEquals("/index.php/cbuy/querySubOrder", f.get("path"));
            assertEquals(md5(ids + f.get("reqTimeStamp") + py.mAppKey), f.get("sign"));
        } finally {
            // Stopped in finally so a failed assert does not leave the port bound.
            http.stop(0);
        }
    }

    private static <T> T take(BlockingQueue<T> queue) throws InterruptedException {
        // poll returns null after 10 s, which becomes the "no answer" failure.
        T value = queue.poll(10, TimeUnit.SECONDS);
        assertTrue("no answer", value != null);
        return value;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // %02x pads each byte to two digits and prints negatives unsigned: byte 0x0f gives
            // "0f" and byte -1 gives "ff", giving 32 lowercase characters in all.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
