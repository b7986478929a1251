package com.cyvatix.dmadvertisement.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okio.Okio;

/**
 * Small helpers shared by the ad managers: config file names and contents, the banner entrance
 * animation and the walk over a container's views.
 */
public class DMAdUtility {

    private static final String TAG = "DMAdvertisement";

    // 渐现动画时长(毫秒)
    private static final long FADE_IN_DURATION = 500;

    /**
     * The last path segment of a url, e.g. "https://host/v3/config/adConfig.json" gives
     * "adConfig.json".
     */
    public static String fileName(String url) {
        // Without '/' the whole string comes back, and a trailing '/' gives "". Query text is
        // kept: "a/b.json?v=2" gives "b.json?v=2".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The whole content of a cached file as UTF-8, unchanged so it can be compared with a
     * download; null when the file is missing or cannot be read.
     */
    public static String getConfigFileString(File file) {
        try (InputStream is = new FileInputStream(file)) {
            return Okio.buffer(Okio.source(is)).readUtf8();
        } catch (IOException e) {
            Log.i(TAG, "getConfigFileString: read " + file + " failed " + e);
            return null;
        }
    }

    /**
     * The whole content of a bundled asset as UTF-8; null when the project has no such asset.
     */
    public static String getConfigFileString(Context context, String assetName) {
        // Goes through the application context, so any context may be passed.
        try (InputStream is = context.getApplicationContext().getAssets().open(assetName)) {
            return Okio.buffer(Okio.source(is)).readUtf8();
        } catch (IOException e) {
            Log.i(TAG, "getConfigFileString: asset " + assetName + " is not readable " + e);
            return null;
        }
    }

    /**
     * Entrance animation of a banner: the view fades from transparent to opaque.
     */
    public static void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        // 500 ms from fully transparent to opaque.
        animation.setDuration(FADE_IN_DURATION);
        view.startAnimation(animation);
    }

    /**
     * Every view below the given one, depth first: each child comes before its own children.
     * The view itself is not in the list.
     */
    public static ArrayList<View> getAllChildViews(View view) {
        ArrayList<View> allChildren = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                allChildren.add(child);
                // Recursion depth follows the view nesting. A container holding a FrameLayout with
                // an AdView gives [FrameLayout, AdView].
                allChildren.addAll(getAllChildViews(child));
            }
        }
        return allChildren;
    }
}
