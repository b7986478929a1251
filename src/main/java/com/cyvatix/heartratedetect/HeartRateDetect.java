/*
 * Measures pulse from camera preview frames: each frame is reduced to its mean red value, and a
 * state machine in the preview callback goes from NONE to DETECTING_FINGER, WAIT_STABLE, RUNNING
 * and STOPPED, dropping back to DETECTING_FINGER whenever the red level falls. Samples go into a
 * sliding 128-entry buffer that is band-pass filtered on every use. WAIT_STABLE waits until one
 * spectral peak dominates, and RUNNING estimates the rate once a second from an FFT peak refined
 * by a fine DFT search and a weighted average. start() must run before the surface callbacks,
 * since it opens the camera and sets the callback handle they use.
 */
package com.cyvatix.heartratedetect;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class HeartRateDetect {
    IHeartRateDetect iHeartRateDetectHandle;

    // 采样周期
    private final long testTime = 15000;
    // 每秒采样次数
    private final int framePerSecond = 30;
    // 奈奎斯特频率
    private final double NyquistMaxFreq = framePerSecond / 2.0;//奈奎斯特采样定律  帧速率等于采样频率
    // 每次计算的采样点数N
    private final int windowLength = 128;
    // 人类每分钟最小心跳次数
    private final double BPM_L = 45.0;
    // 人类每分钟最大心跳次数
    private final double BPM_H = 200.0;
    // 对应FFT计算的低频
    private final double FCL = BPM_L / 60;
    // 对应FFT计算的高频
    private final double FCH = BPM_H / 60;
    // 频率分辨率
    private final double FREQ_RESOLUTION = NyquistMaxFreq / windowLength * 2;
    private final double maxPowerRatio = 0.33;

    // 最后一次计算心跳的时间
    long lastCalcTime;
    SurfaceHolder previewHolder = null;
    Camera camera = null;
    // 原始数据
    ArrayList<Float> sampleArray = new ArrayList<Float>();
    /**
     * Every bpm estimate of the current run, newest last; calcAvgBpm weights its recent end most.
     */
    ArrayList<Double> smoothedArray = new ArrayList<Double>();
    // 快速傅里叶变换
    private FFT fft = new FFT(windowLength);
    private double[] hanningWindow;
    long startTime;
    STATE state = STATE.NONE;
    long lastDetectTime;
    /**
     * Becomes true only when RUNNING lasts the full testTime, and is passed to onHeartRateEnd by
     * stop().
     */
    boolean isCompleted;
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data == null) return;
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) throw new NullPointerException();

            int width = size.width;
            int height = size.height;
            float avg = ImageProcessing.decodeYUV420SPtoRedAvg(data.clone(), height, width);
            // A mean red value of 199 or more is treated as a covered lens, but only
            // DETECTING_FINGER reacts to it.
            if (avg >= 199) {
                //appear finger
                if (state == STATE.DETECTING_FINGER) {
                    iHeartRateDetectHandle.onFingerAppear();
                    switchState(STATE.WAIT_STABLE);
                }
            } else {
                //disappear finger
                if (state == STATE.RUNNING || state == STATE.WAIT_STABLE) {
                    iHeartRateDetectHandle.onFingerDisappear();
                    iHeartRateDetectHandle.onHeartRateProgressUpdate(0);
                    iHeartRateDetectHandle.onHeartRateCurveUpdate(0);
                    sampleArray.clear();
                    smoothedArray.clear();
                    switchState(STATE.DETECTING_FINGER);
                }

            }

            // This switch runs after the finger check, so a state set just above is handled in the
            // same frame.
            switch (state) {
                case NONE: {
                    isCompleted = false;
                    iHeartRateDetectHandle.onHeartRateStart();
                    switchState(STATE.DETECTING_FINGER);
                    break;
                }
                case DETECTING_FINGER: {
                    isCompleted = false;
                    break;
                }
                case WAIT_STABLE: {
                    isCompleted = false;
                    addSample(avg);
                    iHeartRateDetectHandle.onHeartRateProgressUpdate(0);
                    iHeartRateDetectHandle.onHeartRateCurveUpdate(0);
                    long now = System.currentTimeMillis();
                    // detectStable returns false until 128 samples are buffered, so at 30 frames
                    // per second the first possible success comes after about 4.3 s.
                    if (now - lastDetectTime >= 1000) {
                        lastDetectTime = now;
                        if (detectStable()) {
                            startTime = System.currentTimeMillis();
                            switchState(STATE.RUNNING);
                        }
                    }
                    break;
                }
                case RUNNING: {
                    isCompleted = false;
                    addSample(avg);
                    long now = System.currentTimeMillis();
                    double progress = (now * 1.0 - startTime);
                    iHeartRateDetectHandle.onHeartRateProgressUpdate((float) progress / testTime);
                    // The whole buffer is re-filtered every frame, from the state of a steady
                    // first sample, so the finger's red level brings no start-up transient.
                    ArrayList<Double> filterSample = butterworthBandpassFilter(sampleArray);
                    double lastPoint = filterSample.get(filterSample.size() - 1);
                    iHeartRateDetectHandle.onHeartRateCurveUpdate((float) lastPoint);
                    // Returning here leaves the camera open; the next frame's STOPPED case calls
                    // stop(), which then reports success.
                    if (now - startTime >= testTime) {
                        isCompleted = true;
                        switchState(STATE.STOPPED);
                        return;
                    }
                    //定时计算心跳
                    if (now - lastCalcTime >= 1000) {
                        lastCalcTime = now;
                        double heartRate = calcHeartrate(filterSample);
                        iHeartRateDetectHandle.onHeartRateUpdate((int) heartRate);
                    }
                    break;
                }
                case STOPPED:
                    stop();
                    break;
            }
        }

    };
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // Needs camera from start(); a failure to attach is only logged, so no frames arrive in
        // that case.
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
                Log.e("PreviewDemo", "Exception in setPreviewDisplay()", t);
            }
        }

        // Turns on the torch and picks the smallest supported preview size, which keeps the
        // per-frame red decode cheap, before starting the preview.
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            Camera.Size size = getSmallestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            camera.startPreview();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Ignore
        }
    };

    /**
     * Builds the 128-point Hanning window once; multiplyWindow reuses it on every calculation.
     */
    public HeartRateDetect() {
        WindowFunction window = new WindowFunction();
        // 汉宁窗
        window.setWindowType(WindowFunction.HANNING);
        hanningWindow = window.generate(windowLength);
    }

    /**
     * Keeps the newest windowLength samples by dropping the oldest once the buffer exceeds 128
     * entries.
     */
    final void addSample(float avg) {
        sampleArray.add(avg);
        if (sampleArray.size() > windowLength) {
            sampleArray.remove(0);
        }
    }

    /**
     * Fourth-order IIR filter in direct form; the input is divided by the gain before feedback is
     * added. It starts as if the first sample had always been there: the taps sum to zero, so
     * taking that level off every input leaves the output the same without the step from zero.
     */
    final ArrayList<Double> butterworthBandpassFilter(ArrayList<Float> samples) {
        final int na = 4;
        final int nb = 4;
        double[] lastSample = new double[na + 1];
        double[] lastOutput = new double[nb + 1];
        ArrayList<Double> resultArray = new ArrayList<Double>();
        final double gain = 19.24632466;
        // The histories start at zero on each call, so the output depends only on the buffer
        // passed in. An empty list gives an empty result.
        for (int i = 0; i < samples.size(); ++i) {
            double result = samples.get(i) - samples.get(0);
            {
                lastSample[0] = lastSample[1];
                lastSample[1] = lastSample[2];
                lastSample[2] = lastSample[3];
                lastSample[3] = lastSample[4];
                lastSample[4] = result / gain;

                lastOutput[0] = lastOutput[1];
                lastOutput[1] = lastOutput[2];
                lastOutput[2] = lastOutput[3];
                lastOutput[3] = lastOutput[4];
            }
            // Feed-forward taps 1, 0, -2, 0, 1 on x[n], x[n-2] and x[n-4]; a constant input
            // therefore gives zero.
            lastOutput[4] = (lastSample[0] + lastSample[4]) - 2 * lastSample[2];

            {
                final double coeffs1 = -0.4684046983;
                final double coeffs2 = 2.0730948539;
                final double coeffs3 = -3.6893189089;
                final double coeffs4 = 3.0757912297;
                // Feedback from the four previous outputs, oldest first in lastOutput[0].
                lastOutput[4] += coeffs1 * lastOutput[0] + coeffs2 * lastOutput[1] + coeffs3 * lastOutput[2] + coeffs4 * lastOutput[3];
            }

            resultArray.add(lastOutput[4]);
        }
        return resultArray;
    }

    /**
     * The newest estimate weighs 1, the one before it 0.9, down to 0.1, and all older ones weigh
     * 0.1. For [60, 70] with 70 newest this gives (70 + 54) / 1.9 ≈ 65.26. It is only called after
     * an add, so the weight sum is never zero.
     */
    private double calcAvgBpm() {
        double[] weights = new double[] {0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1};
        //从最后一次开始计算加权平均数
        double s = 0;
        double weight_sum = 0;
        for (int i = 0; i < smoothedArray.size(); ++i) {
            int weightIndex = weights.length - 1 - i;
            double weight;
            if (weightIndex >= 0) {
                weight = weights[weightIndex];
            } else {
                weight = weights[0];
            }
            weight_sum+=weight;
            s += smoothedArray.get(smoothedArray.size() - i - 1) * weight;

        }

        return s / weight_sum;
    }

    /**
     * Returns 0 until the buffer holds 128 samples. Otherwise it adds the refined bpm to
     * smoothedArray and returns the weighted average.
     */
    final double calcHeartrate(ArrayList<Double> filteredSample) {
        if (sampleArray.size() < windowLength) {
            return 0;
        }
        //加窗，时域卷积
        double[] tmpDouble = multiplyWindow(filteredSample);

        // calcMaxHz transforms in place, so it gets a copy and smoothMaxHz the windowed samples.
        double maxHz = calcMaxHz(tmpDouble.clone());
        Log.d("calcHeartrate", "maxHz " + maxHz);

        double smoothMaxHz = smoothMaxHz(tmpDouble, maxHz, 1 / 60.0);
        Log.d("calcHeartrate", "smoothed Hz  " + smoothMaxHz);

        // Hz to beats per minute; with the 1/60 Hz search step one step is 1 bpm.
        double bpmSmooth = smoothMaxHz * 60;
        Log.d("calcHeartrate", "bpm_smooth  " + bpmSmooth);
        smoothedArray.add(bpmSmooth);

        //计算平均值，多一层平滑
        double avgBpm = calcAvgBpm();
        Log.d("calcHeartrate", "avgBpm  " + avgBpm);
        return avgBpm;
    }

    private double calcMaxHz(double[] filteredSample) {
        // fl = (int)(64 * 0.75 / 15) = 3 and fh = (int)(64 * 3.333 / 15) = 14, so only bins 4 to
        // 13 keep their value.
        int fl = (int) (windowLength / 2 * (FCL / NyquistMaxFreq));
        int fh = (int) (windowLength / 2 * (FCH / NyquistMaxFreq));

        double[] fftSample = new double[filteredSample.length];
        fft.fft(filteredSample, fftSample);
        // A bin's power is re² + im²: fftSample becomes the magnitude of each bin.
        for (int i = 0; i < fftSample.length; ++i) {
            fftSample[i] = Math.hypot(filteredSample[i], fftSample[i]);
        }
        //将心率范围以外的频率分量归零，只处理前半部分频谱
        for (int i = 0; i <= fl; ++i) {
            fftSample[i] = 0;
        }
        for (int i = fh; i < windowLength / 2; ++i) {
            fftSample[i] = 0;
        }

        double R_max = 0;
        int MaxIndex = -1;
        // A strict comparison keeps the lowest bin on ties. If every bin is zero, MaxIndex stays
        // -1 and the result is -15/128 Hz.
        for (int i = 1; i < windowLength / 2; ++i) {
            double R = fftSample[i] * fftSample[i];
            if (R_max < R) {
                R_max = R;
                MaxIndex = i;
            }
        }
        //求出最大频率
        double maxHz = MaxIndex * 1.0 * framePerSecond / windowLength;
        return maxHz;
    }

    /**
     * Applies the same transform and band mask as calcMaxHz, then returns the largest bin power
     * and the sum over the unmasked bins.
     */
    private PowerResult calcPower(double[] filteredSample) {
        int fl = (int) (windowLength / 2 * (FCL / NyquistMaxFreq));
        int fh = (int) (windowLength / 2 * (FCH / NyquistMaxFreq));

        double[] fftSample = new double[filteredSample.length];
        fft.fft(filteredSample, fftSample);
        // A bin's power is re² + im²: fftSample becomes the magnitude of each bin.
        for (int i = 0; i < fftSample.length; ++i) {
            fftSample[i] = Math.hypot(filteredSample[i], fftSample[i]);
        }
        //将心率范围以外的频率分量归零，只处理前半部分频谱
        for (int i = 0; i <= fl; ++i) {
            fftSample[i] = 0;
        }
        for (int i = fh; i < windowLength / 2; ++i) {
            fftSample[i] = 0;
        }
        PowerResult result = new PowerResult();
        result.maxPower = 0.0;
        result.sumPower = 0.0;
        for (int i = 0; i < windowLength / 2; ++i) {
            // Masked bins add nothing, and skipping them keeps them out of the maximum.
            if (fftSample[i] == 0) {
                continue;
            }
            double R = fftSample[i] * fftSample[i];
            if (result.maxPower < R) {
                result.maxPower = R;
            }
            result.sumPower += R;
        }
        return result;
    }

    /**
     * Stable means the strongest bin holds over 0.33 of the in-band power. If the sum is zero, the
     * ratio is NaN and the comparison yields false.
     */
    final boolean detectStable() {
        if (sampleArray.size() < windowLength) {
            return false;
        }
        //滤波、加窗，时域卷积
        double[] sample = multiplyWindow(butterworthBandpassFilter(sampleArray));
        //快速傅里叶变换
        PowerResult powerResult = calcPower(sample);
        Log.d("detectStable",
                "detectStable: maxPower " + powerResult.maxPower + " sumPower " + powerResult.sumPower + " ratio " + (powerResult.maxPower / powerResult.sumPower));
        //最大功率占比大于0.33，认为信号稳定
        return powerResult.maxPower / powerResult.sumPower > maxPowerRatio;
    }

    /**
     * Picks the supported size with the smallest pixel area; the first one wins on ties, and an
     * empty list gives null.
     */
    static Camera.Size getSmallestPreviewSize(Camera.Parameters param) {
        Camera.Size size = null;
        for (Camera.Size s : param.getSupportedPreviewSizes()) {
            if (size != null) {
                if (s.width * s.height < size.width * size.height) {
                    size = s;
                }
            } else {
                size = s;
            }
        }

        return size;
    }

    /**
     * Reads the first 128 entries of sample, so the caller must supply at least that many.
     */
    private double[] multiplyWindow(ArrayList<Double> sample) {
        double[] res = new double[windowLength];

        for (int j = 0; j < hanningWindow.length; j++) {
            res[j] = sample.get(j) * hanningWindow[j];
        }
        return res;
    }

    //FT寻峰算法
    private double smoothMaxHz(double[] filteredTimeSample, double findHz, double deltaHz) {
        // Scans frequencies starting half a resolution below findHz: round(0.234375 / (1/60)) = 14
        // candidates 1/60 Hz apart. For findHz = 1.0 they run from about 0.883 Hz to 1.099 Hz.
        double L1 = (findHz - FREQ_RESOLUTION / 2);
        int outVecLen = (int) Math.round(FREQ_RESOLUTION / deltaHz);
        double[] outVec = new double[outVecLen];

        for (int i = 0; i < outVecLen; ++i) {
            outVec[i] = L1 + i * deltaHz;
        }
        int maxIndex = -1;
        double maxPower = 0;
        for (int i = 0; i < outVecLen; ++i) {
            double outSampleRe = 0;
            double outSampleIm = 0;
            // A direct DFT at the candidate frequency, taking sample j at time j / 30 s.
            for (int j = 0; j < windowLength; ++j) {
                double time = (double) j / (double) framePerSecond;
                outSampleRe += filteredTimeSample[j] * Math.cos(outVec[i] * 2 * Math.PI * time);
                outSampleIm += filteredTimeSample[j] * Math.sin(outVec[i] * 2 * Math.PI * time);
            }

            double outSample = (outSampleRe) * (outSampleRe) + (outSampleIm) * (outSampleIm);
            if (outSample > maxPower) {
                maxPower = outSample;
                maxIndex = i;
            }
        }
        // If every candidate has zero power, none is chosen and 0 is returned.
        if (maxIndex < 0) {
            return 0;
        }
        return outVec[maxIndex];

    }

    /**
     * Every state change made through here is reported to the callback; start() sets NONE
     * directly, without a report.
     */
    final void switchState(STATE state) {
        this.state = state;
        iHeartRateDetectHandle.onState(state);
    }

    /**
     * Opens the camera and resets buffers and state. Frames only arrive after the surface
     * callbacks attach and start the preview.
     */
    public void start(SurfaceView surfaceView, IHeartRateDetect callback) {
        previewHolder = surfaceView.getHolder();
        previewHolder.addCallback(surfaceCallback);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        camera = Camera.open();
        startTime = System.currentTimeMillis();
        iHeartRateDetectHandle = callback;
        smoothedArray.clear();
        sampleArray.clear();
        state = STATE.NONE;
        isCompleted = false;
    }

    /**
     * Requires a prior start(), since previewHolder is set there. It releases the camera once,
     * then reports isCompleted and clears the sample and estimate lists.
     */
    public void stop() {
        previewHolder.removeCallback(surfaceCallback);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        iHeartRateDetectHandle.onHeartRateEnd(isCompleted);
        smoothedArray.clear();
        sampleArray.clear();
    }

    /**
     * Filled by calcPower; both values are powers, that is, squared magnitudes.
     */
    class PowerResult {
        public Double sumPower;
        public Double maxPower;
    }
}
