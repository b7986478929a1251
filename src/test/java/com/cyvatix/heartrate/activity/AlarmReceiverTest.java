/*
 * Sends an explicit broadcast to AlarmReceiver and checks the long toast it shows.
 */
package com.cyvatix.heartrate.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void broadcastShowsToast() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        // The broadcast is delivered through the main looper, so the looper must run before the
        // toast exists.
        shadowOf(Looper.getMainLooper()).idle();
        // Both the exact text and the duration are checked; changing either in the receiver breaks
        // this test.
        assertEquals("闹钟响了, 可以做点事情了~~", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
