// Stand-in for the Tencent ad SDK (GDT / 优量汇): no network; loads report a blank ad.
package com.qq.e.ads.nativ;

/**
 * A blank self-rendered ad.
 */
public class NativeUnifiedADData {
}
