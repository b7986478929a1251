package com.cyvatix.heartrate.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Width adaptation: sets the display metrics' density so that designWidth units (pt, used as dp)
 * span the screen width.
 */
public class DMAdaptScreenUtils {

    private static float sDensity;

    public static Resources adaptWidth(Resources resources, int designWidth) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = (float) dm.widthPixels / designWidth;
        // Keeps the user's font scale.
        float fontScale = dm.scaledDensity / dm.density;
        dm.density = density;
        dm.scaledDensity = density * fontScale;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        sDensity = density;
        return resources;
    }

    /**
     * Design units to pixels, with the density of the last adaptWidth.
     */
    public static int pt2Px(float pt) {
        float density = sDensity > 0 ? sDensity : Resources.getSystem().getDisplayMetrics().density;
        return (int) (pt * density + 0.5f);
    }
}
