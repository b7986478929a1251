package com.cyvatix.heartratedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rules a measurement rests on: the Hanning window, the stability gate, the rate found from
 * the spectrum and a run started again, fed with red levels of a finger (around 225) pulsing at a
 * known rate, 30 a second. Its package is instrumented so that the detector's
 * System.currentTimeMillis reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvatix.heartratedetect")
public class HeartRateDetectTest {

    /** Red level of frame i: a pulse at bpm with its second harmonic, as blood volume shows. */
    private static float red(double bpm, double phase, int i) {
        // Frame i is at i/30 s, so at 72 bpm one beat spans 25 frames.
        double beat = 2 * Math.PI * bpm / 60 * i / 30.0 + phase;
        // Whole levels, as a camera gives. The sum stays within 225 ± 4.5.
        return (float) Math.floor(225 + 3 * Math.sin(beat) + 1.5 * Math.sin(2 * beat + 0.5));
    }

    @Test
    public void hanningWindowTapersToZeroAtBothEnds() {
        WindowFunction window = new WindowFunction();
        window.setWindowType(WindowFunction.HANNING);
        // Zero at both ends means the cosine runs over n/(N-1): w[32] = 0.5(1 - cos(2π·32/127)) ≈
        // 0.506, and w[64] ≈ 0.9998.
        double[] w = window.generate(128);
        assertEquals(0, w[0], 1e-12);
        assertEquals(0, w[127], 1e-12);
        assertEquals(0.5, w[32], 0.02);
        assertEquals(1, w[64], 0.001);
        for (int i = 0; i < 128; i++) {
            assertEquals(w[i], w[127 - i], 1e-12);
        }
    }

    @Test
    public void stableOnlyWithAFullWindowOfPulse() {
        // 32 phases cover one full cycle, so stability cannot hang on where the beat starts.
        for (double phase = 0; phase < 6.3; phase += 0.2) {
            HeartRateDetect pulse = new HeartRateDetect();
            for (int i = 0; i < 128; i++) {
                pulse.addSample(red(72, phase, i));
            }
            assertTrue("phase " + phase, pulse.detectStable());
            // 127 samples, one short of a full window.
            pulse.sampleArray.remove(0);
            assertFalse(pulse.detectStable());
        }
        // A still finger with no pulse must not start a measurement.
        HeartRateDetect flat = new HeartRateDetect();
        for (int i = 0; i < 128; i++) {
            flat.addSample(225);
        }
        assertFalse(flat.detectStable());
    }

    @Test
    public void heartRateIsThePulseRateWhateverItsPhase() {
        for (double bpm : new double[] {50, 60, 72, 120}) {
            for (double phase = 0; phase < 6; phase += 1.3) {
                HeartRateDetect detect = new HeartRateDetect();
                double heartRate = 0;
                // One full 128-sample window, then 15 more seconds.
                for (int i = 0; i < 128 + 450; i++) {
                    detect.addSample(red(bpm, phase, i));
                    // The rate is recomputed once a second, and only the last result is checked.
                    if (i % 30 == 0) {
                        heartRate = detect.calcHeartrate(detect.butterworthBandpassFilter(detect.sampleArray));
                    }
                }
                assertEquals("bpm " + bpm + " phase " + phase, bpm, heartRate, 2);
            }
        }
    }

    @Test
    public void startAgainAfterACompletedRunBeginsAFreshOne() {
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        List<String> events = new ArrayList<>();
        // Records every callback except the *Update ones, with its first argument.
        IHeartRateDetect record = (IHeartRateDetect) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IHeartRateDetect.class}, (proxy, method, args) -> {
                    if (!method.getName().endsWith("Update")) {
                        events.add(method.getName() + (args == null ? "" : " " + args[0]));
                    }
                    return null;
                });
        HeartRateDetect detect = new HeartRateDetect();
        detect.start(view, record);
        // The loop is capped so a run that never ends fails the assertion instead of looping.
        for (int i = 0; i < 1000 && !events.contains("onHeartRateEnd true"); i++) {
            frame(detect, holder, i, 225 + 8 * Math.sin(2 * Math.PI * 72 / 60 * i / 30.0));
        }
        assertTrue(events.contains("onHeartRateEnd true"));
        // The surface may still change once the camera is released.
        holder.emitSurfaceChanged(0, 320, 240);

        events.clear();
        detect.start(view, record);
        // Stopping a run that saw no frame reports an unfinished end.
        detect.stop();
        assertEquals(Arrays.asList("onHeartRateEnd false"), events);

        events.clear();
        detect.start(view, record);
        frame(detect, holder, 0, 225);
        assertEquals(Arrays.asList("onHeartRateStart", "onState DETECTING_FINGER"), events);
    }

    /**
     * Frame i of the preview at the given red level, 1/30 s after the one before; frame 0 first
     * has the host create and size the surface.
     */
    private static void frame(HeartRateDetect detect, ShadowSurfaceView.FakeSurfaceHolder holder, int i,
                              double red) {
        if (i == 0) {
            holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
            holder.emitSurfaceChanged(0, 320, 240);
        }
        Camera.Size size = detect.camera.getParameters().getPreviewSize();
        // NV21 preview layout: a full-size Y plane, then interleaved chroma of width·height/2
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Grey luma with neutral chroma: red = 1192 * (Y - 16) / 1024.
        Arrays.fill(frame, 0, size.width * size.height, (byte) (16 + Math.ceil(red * 1024 / 1192)));
        // 128 is zero colour difference, so red comes from luma alone.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(detect.camera).invokePreviewCallback(frame);
        // 34, 33, 33 ms make 100 ms per three frames, exactly 30 a second on a whole-millisecond
        // clock.
        ShadowLooper.idleMainLooper(i % 3 == 0 ? 34 : 33, TimeUnit.MILLISECONDS);
    }
}
