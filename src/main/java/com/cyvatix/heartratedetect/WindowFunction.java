package com.cyvatix.heartratedetect;

/**
 * 窗函数
 * <p>
 * Makes the weights that HeartRateDetect multiplies a sample window by, point by point, before
 * the FFT, so the ends of the window taper to zero and less power leaks into other bins.
 */
public class WindowFunction {

    /** 汉宁窗 */
    public static final int HANNING = 3;

    /**
     * Only HANNING (3) is known; any other type is rejected.
     */
    public void setWindowType(int windowType) {
        // Only checks the type. Nothing is stored, since Hanning is the only window.
        if (windowType != HANNING) {
            throw new IllegalArgumentException("Unknown window type " + windowType);
        }
    }

    /**
     * Returns nSamples weights. Hanning: w[i] = 0.5 * (1 - cos(2 * pi * i / (nSamples - 1))), 0 at
     * both ends and 1 in the middle.
     */
    public double[] generate(int nSamples) {
        // nSamples 0 gives an empty array. With nSamples 1 the divisor is 0, and the single weight
        // comes out NaN.
        double[] w = new double[nSamples];
        for (int i = 0; i < nSamples; i++) {
            // For nSamples 5 this gives 0, 0.5, 1, 0.5, 0.
            w[i] = 0.5 * (1 - Math.cos(2 * Math.PI * i / (nSamples - 1)));
        }
        return w;
    }
}
