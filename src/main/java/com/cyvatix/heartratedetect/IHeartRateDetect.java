/*
 * Callbacks through which HeartRateDetect reports state, finger presence, progress, curve points,
 * bpm and whether the run completed.
 */
package com.cyvatix.heartratedetect;

public interface IHeartRateDetect {
    void onHeartRateUpdate(int bpm);

    void onHeartRateStart();

    void onHeartRateEnd(Boolean  success);
    void onHeartRateProgressUpdate(float progress);
    void onHeartRateCurveUpdate(float  y);
    void  onFingerAppear();
    void  onFingerDisappear();
    void onState(STATE state);
}
