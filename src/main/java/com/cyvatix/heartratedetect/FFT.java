/*
 * Computes an in-place, unscaled forward FFT of a complex signal held as separate real and
 * imaginary arrays. The constructor fixes the length, which must be a power of two, and builds
 * cosine and sine tables for the twiddle factors exp(-2πik/n), k < n/2. fft() first reorders both
 * arrays into bit-reversed index order. It then runs log2(n) butterfly stages that look up those
 * tables, so the caller's arrays hold the spectrum on return.
 */
package com.cyvatix.heartratedetect;

/**
 * FFT类 实现快速傅立叶变换
 * <p>
 * 旋转因子的正弦、余弦数值在构造时事先计算产生，需要时直接查询，
 * 适当牺牲空间，换取效率
 */
public class FFT {
    int n, m;
    double[] cos;
    double[] sin;

    public FFT(int n) {
        this.n = n;
        // m is log2(n); a length that is not exactly 1 << m is rejected below.
        m = (int) (Math.log(n) / Math.log(2));
        if (n != (1 << m))
            throw new RuntimeException("FFT length must be power of 2");
        int tmpn = n / 2;
        cos = new double[tmpn];
        sin = new double[tmpn];
        for (int i = 0; i < tmpn; i++) {
            cos[i] = Math.cos(-2 * Math.PI * i / n);
            sin[i] = Math.sin(-2 * Math.PI * i / n);
        }
    }

    public void fft(double[] xr, double[] xi) {
        int n2 = n / 2;
        int i, j, k, l, a, i1, l1, l2;
        double c, s, tx, ty, t1, t2;

        /* Do the bit reversal */
        j = 0;
        // j walks the bit-reversed counterpart of i. Swapping only when i < j exchanges each pair
        // once. Indices 0 and n-1 reverse to themselves, so the loop skips them.
        for (i = 1; i < n - 1; i++) {
            k = n2;
            while (j >= k) {
                j = j - k;
                k = k / 2;
            }
            j = j + k;
            if (i < j) {
                tx = xr[i];
                ty = xi[i];
                xr[i] = xr[j];
                xi[i] = xi[j];
                xr[j] = tx;
                xi[j] = ty;
            }
        }

        /* Compute the FFT */
        l2 = 1;
        for (l = 0; l < m; l++) {
            l1 = l2;
            l2 <<= 1;
            a = 0;
            for (j = 0; j < l1; j++) {
                // 查表取旋转因子
                c = cos[a];
                s = sin[a];
                // In stage l the table index steps by n / l2, so the butterfly j uses
                // exp(-2πij/l2); for n = 128 and l = 0 the step is 64.
                a += 1 << (m - l - 1);
                for (i = j; i < n; i += l2) {
                    i1 = i + l1;
                    // (t1, t2) is the twiddle times x[i1]; x[i1] gets x[i] minus that product and
                    // x[i] gets x[i] plus it.
                    t1 = xr[i1] * c - xi[i1] * s;
                    t2 = xr[i1] * s + xi[i1] * c;
                    xr[i1] = xr[i] - t1;
                    xi[i1] = xi[i] - t2;
                    xr[i] += t1;
                    xi[i] += t2;
                }
            }
        }
    }
}
