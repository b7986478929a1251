/*
 * Averages the red channel of a YUV 4:2:0 semi-planar frame: a full luma plane followed by
 * interleaved chroma read as V then U. Each pixel is converted with integer arithmetic and its red
 * byte is summed.
 */
package com.cyvatix.heartratedetect;

public abstract class ImageProcessing {
    public static float decodeYUV420SPtoRedAvg(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null) return 0;
        final int frameSize = width * height;
        int sum = 0;
        sum = decodeYUV420SPtoRedSum(yuv420sp, width, height);
        return 1.0f * sum / (frameSize);
    }

    private static int decodeYUV420SPtoRedSum(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null) return 0;
        final int frameSize = width * height;
        int sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            // One chroma row serves two luma rows, and a new V,U pair is read at each even column,
            // so each pair covers a 2×2 block.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & ((int) yuv420sp[yp])) - 16;
                // Luma below 16 is clamped to zero.
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                // Results are clamped to 0..262143, that is, 18 bits.
                r = r < 0 ? 0 : ((r > 262143) ? 262143 : r);
                g = g < 0 ? 0 : ((g > 262143) ? 262143 : g);
                b = b < 0 ? 0 : ((b > 262143) ? 262143 : b);
                // (r << 6) & 0xff0000 moves bits 10–17 of r into the red byte, so red equals r >>
                // 10.
                int pixel = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                int red = (pixel >> 16) & 0xff;
                sum += red;
            }
        }
        return sum;
    }
}
