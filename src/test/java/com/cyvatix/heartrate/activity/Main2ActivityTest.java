/*
 * Exercises Main2Activity's camera measurement from start to finish. It covers opening it from
 * MainActivity after the camera permission, reading a pulse from synthetic preview frames, the
 * hand-off to ResultActivity, the mute box, and each way of leaving, which must release the
 * camera. startPreview plays the host's surface callbacks and returns the opened camera by
 * reflection. feed then pushes frames and advances the main looper by one frame period after each.
 * Every MediaPlayer created lands in beats, and answer replays the platform's permission result.
 */
package com.cyvatix.heartrate.activity;

import static com.cyvatix.heartrate.activity.PayActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvatix.heartrate.MainActivity;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.util.BroadcastReceiverListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Measuring with the camera: Start on the home screen, then Main2Activity fed with NV21 preview
 * frames through the host's camera at 30 frames a second on Robolectric's clock (the detector's
 * package is instrumented so that its System.currentTimeMillis reads that clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvatix.heartratedetect")
public class Main2ActivityTest {

    /**
     * Robolectric's application for this test; permissions, broadcasts and preferences all go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** One player a beat sound. */
    private final List<ShadowMediaPlayer> beats = new ArrayList<>();
    /**
     * Shared across feed calls, so the sine phase and the 34/33 ms step pattern continue where the
     * previous call stopped.
     */
    private int frameNo;

    @Before
    public void setUp() {
        // Frames are timed by the test alone: ring animations must not move the clock.
        ShadowChoreographer.setPaused(true);
        // Every data source reports a 100 ms duration and no preparation delay, so each beat's
        // sound can finish within a later idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Runs for each MediaPlayer created, so beats counts every beat sound the screen started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beats.add(shadow));
    }

    @Test
    public void measuresPulseFromCameraAndOpensResult() {
        // Granting the permission up front lets main_start open Main2Activity without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_start).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), open.getComponent().getClassName());
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, open).setup().get();
        Camera camera = startPreview(activity);

        // No finger for 10 s: the screen keeps waiting for one.
        feed(camera, 300, 0, 0);
        assertEquals(app.getString(R.string.put_your_finger_in_cam), text(activity, R.id.id_tv_heart_hint));
        assertEquals("00", text(activity, R.id.id_tv_heart_rate));
        // While waiting for a finger, no beat sound is started.
        assertEquals(0, beats.size());

        // 1000 frames at 72 bpm is about 33 s of clock time. feed stops early once the camera is
        // released, which the later checks show happens when the result opens.
        feed(camera, 1000, 72, 8);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The rate arrives as a string extra and must be within 2 bpm of the 72 the frames pulse
        // at.
        int bpm = Integer.parseInt(result.getStringExtra("HeartRate"));
        assertTrue("bpm " + bpm, Math.abs(bpm - 72) <= 2);
        // HeartLine is the curve joined with "##". It must hold at least 440 values, none written
        // as "0.0".
        String[] line = result.getStringExtra("HeartLine").split("##");
        assertTrue(line.length >= 440);
        assertFalse(Arrays.asList(line).contains("0.0"));
        // One completed measurement raises measuringNumber in "ht_utils" from its default 0 to 1.
        assertEquals(1, app.getSharedPreferences("ht_utils", Context.MODE_PRIVATE).getInt("measuringNumber", 0));
        // The box was not muted here, so a measurement this long at 72 bpm plays at least ten
        // beats.
        assertTrue(beats.size() >= 10);
        // Each beat's player is released once its sound has played.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (ShadowMediaPlayer beat : beats) {
            assertEquals(ShadowMediaPlayer.State.END, beat.getState());
        }
        // The camera is released by the time the result opens.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void deniedCameraShowsToastAndStays() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_start).performClick();
        // Clicking start without the permission shows nothing yet; the request is only pending.
        assertNull(ShadowToast.getLatestToast());
        // Denies the request through the same result path the platform dialog uses.
        answer(home, Manifest.permission.CAMERA, false);
        assertEquals(app.getString(R.string.no_permissions_camera), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(home).getNextStartedActivity();
        // Passes if nothing was started, if an intent has no component, or if any screen other
        // than Main2Activity was started.
        assertTrue(next == null || next.getComponent() == null
                || !Main2Activity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void liftingFingerGoesBackToDetectingAndMutedBoxSilences() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Tapping main2_sound before any frame mutes the beats, which the zero count below
        // confirms.
        activity.findViewById(R.id.main2_sound).performClick();
        Camera camera = startPreview(activity);
        // 300 frames, 10 s at 72 bpm, are enough to show a reading.
        feed(camera, 300, 72, 8);
        assertEquals(app.getString(R.string.heart_testting), text(activity, R.id.id_tv_heart_hint));
        assertNotEquals("00", text(activity, R.id.id_tv_heart_rate));
        assertEquals(0, beats.size());

        // A single frame at the no-finger level resets both the hint and the reading.
        feed(camera, 1, 0, 0);
        assertEquals(app.getString(R.string.put_your_finger_in_cam), text(activity, R.id.id_tv_heart_hint));
        assertEquals("00", text(activity, R.id.id_tv_heart_rate));
        // Back on the finger, it must wait for a full stable window again before any reading.
        feed(camera, 120, 72, 8);
        assertEquals("00", text(activity, R.id.id_tv_heart_rate));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backButtonBackKeyScreenOffAndHomeCloseAndStopCamera() {
        // way 0 to 3 are the back button, the back key, a screen-off broadcast, and a
        // close-system-dialogs broadcast with reason "homekey". Each must finish the screen and
        // release the camera.
        for (int way = 0; way < 4; way++) {
            ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
            Main2Activity activity = controller.get();
            Camera camera = startPreview(activity);
            if (way == 0) {
                activity.findViewById(R.id.main_back).performClick();
            } else if (way == 1) {
                activity.onBackPressed();
            } else if (way == 2) {
                // Sent through the application so it reaches the receiver the screen registered at
                // run time.
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            } else {
                app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            }
            // A frame must pass: with the Choreographer paused, a pending layout holds the queue.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue("way " + way, activity.isFinishing());
            assertTrue("way " + way, shadowOf(camera).isReleased());
            // Driving the rest of the lifecycle gives the screen its chance to unregister its
            // receiver before the check below.
            controller.pause().stop().destroy();
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                // No receiver may remain whose class is nested in BroadcastReceiverListener, so no
                // round leaves one behind for the next.
                assertNotEquals(BroadcastReceiverListener.class, wrapper.broadcastReceiver.getClass().getEnclosingClass());
            }
        }
    }

    /** The host creates and sizes the preview surface; returns the camera the screen opened. */
    private static Camera startPreview(Main2Activity activity) {
        SurfaceView preview = activity.findViewById(R.id.id_preview);
        // Calling surfaceCreated on every registered callback makes the screen open its camera, as
        // a real surface would.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The surface change with format 0 and size 320x240 follows creation, as the platform
        // orders them.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 240);
        // Reads the activity's heartRateDetect field, then that object's camera field. Renaming
        // either field breaks this helper.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "heartRateDetect"), "camera");
    }

    /**
     * Feeds up to count frames, one every 1/30 s while the camera is open, whose red level pulses
     * at bpm with the given amplitude around 225 (a finger), or stays at 100 (no finger) when the
     * amplitude is 0.
     */
    private void feed(Camera camera, int count, double bpm, double amplitude) {
        for (int i = 0; i < count && !shadowOf(camera).isReleased(); i++, frameNo++) {
            // Example: at 72 bpm and amplitude 8, frame 0 gives red 225. Frame 5 gives
            // 2π·72/60·5/30 = 0.4π, so red = 225 + 8·sin(0.4π) ≈ 232.6.
            double red = amplitude == 0 ? 100
                    : 225 + amplitude * Math.sin(2 * Math.PI * bpm / 60 * frameNo / 30.0);
            Camera.Size size = camera.getParameters().getPreviewSize();
            // An NV21 frame holds width·height luma bytes followed by half as many chroma bytes;
            // 320x240 would give 76800 + 38400 = 115200.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // Grey luma with neutral chroma: red = 1192 * (Y - 16) / 1024.
            Arrays.fill(frame, 0, size.width * size.height, (byte) (16 + Math.ceil(red * 1024 / 1192)));
            // 128 is zero chroma, so U and V add nothing to the decoded red.
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            shadowOf(camera).invokePreviewCallback(frame);
            // Frame numbers divisible by 3 advance 34 ms and the others 33 ms, so every three
            // frames take exactly 100 ms, 30 a second.
            ShadowLooper.idleMainLooper(frameNo % 3 == 0 ? 34 : 33, TimeUnit.MILLISECONDS);
        }
    }

    /** The user's answer in the platform's permission dialog, which the app asked for. */
    static void answer(Activity activity, String name, boolean granted) {
        // Runs the main looper first so the app's pending permission request has been started as
        // an activity for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        if (granted) {
            // Granting in the shadow application before the result arrives keeps later permission
            // checks consistent with the answer.
            shadowOf(activity.getApplication()).grantPermissions(name);
        }
        // Built like the platform's own result: names and grant codes in the PackageManager
        // extras, with RESULT_OK even when denied.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {name})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {granted
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }
}
