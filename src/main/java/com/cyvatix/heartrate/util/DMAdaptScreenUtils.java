package com.cyvatix.heartrate.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Width adaptation: sets the display metrics' xdpi, which sizes pt units, so that designWidth pt
 * span the screen width.
 */
public class DMAdaptScreenUtils {

    /**
     * 0 until adaptWidth runs, so pt2Px returns 0 before that.
     */
    private static float sXdpi;

    public static Resources adaptWidth(Resources resources, int designWidth) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // A pt is 1/72 inch. For example, widthPixels 1080 and designWidth 360 give xdpi 216, so
        // 360 pt × 216 / 72 = 1080 px.
        dm.xdpi = dm.widthPixels * 72f / designWidth;
        sXdpi = dm.xdpi;
        return resources;
    }

    /**
     * pt to pixels, with the xdpi of the last adaptWidth.
     */
    public static int pt2Px(float pt) {
        // Adding 0.5 rounds positive values to the nearest pixel: 10 pt at xdpi 216 gives 30 px.
        return (int) (pt * sXdpi / 72f + 0.5f);
    }
}
