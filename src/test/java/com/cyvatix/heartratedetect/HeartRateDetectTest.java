package com.cyvatix.heartratedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a measurement rests on: the Hanning window, the stability gate and the rate found from
 * the spectrum, fed with red levels of a finger (around 225) pulsing at a known rate, 30 a second.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateDetectTest {

    /** Red level of frame i: a pulse at bpm with its second harmonic, as blood volume shows. */
    private static float red(double bpm, double phase, int i) {
        double beat = 2 * Math.PI * bpm / 60 * i / 30.0 + phase;
        return (float) Math.floor(225 + 3 * Math.sin(beat) + 1.5 * Math.sin(2 * beat + 0.5));
    }

    @Test
    public void hanningWindowTapersToZeroAtBothEnds() {
        WindowFunction window = new WindowFunction();
        window.setWindowType(WindowFunction.HANNING);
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
        for (double phase = 0; phase < 6.3; phase += 0.2) {
            HeartRateDetect pulse = new HeartRateDetect();
            for (int i = 0; i < 128; i++) {
                pulse.addSample(red(72, phase, i));
            }
            assertTrue("phase " + phase, pulse.detectStable());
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
                for (int i = 0; i < 128 + 450; i++) {
                    detect.addSample(red(bpm, phase, i));
                    if (i % 30 == 0) {
                        heartRate = detect.calcHeartrate(detect.butterworthBandpassFilter(detect.sampleArray));
                    }
                }
                assertEquals("bpm " + bpm + " phase " + phase, bpm, heartRate, 2);
            }
        }
    }
}
