// Stand-in for the Tencent ad SDK (GDT / 优量汇): no network; loads report a blank ad.
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
