/*
 * Checks that SplashActivity finishes itself in two cases: once the main looper has run what
 * create queued, and about two seconds after the ad callback onNoAD reports no ad.
 */
package com.cyvatix.heartrate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void finishesWhenTheSplashIsDismissed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertFalse(splash.isFinishing());
        // Running everything create posted to the main looper is enough to finish the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void finishesTwoSecondsAfterNoAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // the network answers with no ad instead of the stand-in's blank one
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        splash.onNoAD(new AdError(5004, "no ad"));
        // After 1500 ms the activity is still open; 600 ms later (2100 ms in all) it has finished,
        // so the delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
    }
}
