/*
 * Tests subscribeFlag against a local pay server. The callback fires twice: first a local answer
 * from the kept model, then the server's answer. The sequence covers no subscription, an active
 * one, an offline query, an expired one, and a device clock set back. Because the kept answer is
 * replaced only by a successful server reply, the local answer lags the server by one query.
 */
package com.cyvatix.heartrate.util;

import android.content.Context;

import com.cyvatix.heartrate.activity.PayActivityTest;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYSubscribeQueryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HTUtilsTest {

    private PayServer server;
    private String host;

    @Before
    public void setUp() throws Exception {
        server = new PayServer();
        host = server.start();
        // The manager is a shared singleton, so the test switches this host to go offline and
        // switches it back.
        PYManager.getInstance().mUrlHost = host;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void subscribedUntilToTimeByLaterOfDeviceAndServerClock() {
        // Seconds, matching the to_time and today_time units used below.
        long now = System.currentTimeMillis() / 1000;
        List<Object[]> answers = ask();
        expect(answers, false, false);
        // With nothing kept, the local answer carries a null model.
        assertNull(answers.get(0)[2]);
        assertEquals(0, ((PYSubscribeQueryModel) answers.get(1)[2]).data);

        server.setSubscription("year", now + 3600);
        // An end time one hour ahead makes the server answer true.
        expect(ask(), false, true);
        // Offline: the kept answer still counts locally, the failed query does not.
        PYManager.getInstance().mUrlHost = "http://127.0.0.1:1/index.php";
        answers = ask();
        expect(answers, true, false);
        // The failed query reports false with a null model.
        assertNull(answers.get(1)[2]);

        PYManager.getInstance().mUrlHost = host;
        server.setSubscription("year", now - 60);
        // The local answer is still true from the kept active reply. The server now answers false
        // and replaces it.
        expect(ask(), true, false);
        // The next call's local answer reads the replaced, expired model and is false.
        expect(ask(), false, false);

        // A device clock set back: the kept answer's server time (today_time) is past its end.
        RuntimeEnvironment.getApplication().getSharedPreferences("ht_utils", Context.MODE_PRIVATE).edit()
                .putString("subscribeModel", "{\"success\":true,\"data\":1,\"product_name\":\"year\",\"to_time\":\""
                        + (now + 3600) + "\",\"today_time\":\"" + (now + 7200) + "\"}").commit();
        // With to_time at now+3600 and today_time at now+7200, the kept server time is 3600 s past
        // the end. The local answer is false even though the device's own time is before to_time.
        assertEquals(false, ask().get(0)[1]);
    }

    private static List<Object[]> ask() {
        List<Object[]> answers = new ArrayList<>();
        // Each call records its local flag, subscribed flag and model in arrival order.
        HTUtils.subscribeFlag((local, subscribed, model) -> answers.add(new Object[]{local, subscribed, model}));
        // Both answers may arrive asynchronously, so this waits for the second.
        PayActivityTest.waitFor(() -> answers.size() == 2);
        return answers;
    }

    private static void expect(List<Object[]> answers, boolean local, boolean server) {
        // Checks the order: the local answer (local flag true) must come first and the server
        // answer second.
        assertEquals(true, answers.get(0)[0]);
        assertEquals("local answer", local, answers.get(0)[1]);
        assertEquals(false, answers.get(1)[0]);
        assertEquals("server answer", server, answers.get(1)[1]);
    }
}
