package com.cyvatix.heartrate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvatix.heartrate.MyApplication;
import com.cyvatix.pymanager.PYManager;
import com.cyvatix.pymanager.PYSubscribeQueryCallbackListener;
import com.cyvatix.pymanager.PYSubscribeQueryModel;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * App-wide helpers: the per-install user id, the measuring counter, the subscription check, the
 * share link, QR codes and date text. State is kept in the "ht_utils" SharedPreferences.
 */
public class HTUtils {

    private static final String PREFS_NAME = "ht_utils";
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_MEASURING_NUMBER = "measuringNumber";
    private static final String KEY_SUBSCRIBE_MODEL = "subscribeModel";

    private static final String SHARE_URL = "https://heartrate.example/download";

    public interface SubscribeFlagListener {
        /**
         * Called twice: first with the locally kept answer (localFlag true, model is the last
         * server answer kept, may be null), then on the main thread with the server's answer
         * (localFlag false, model null when the query failed).
         */
        void subscribeFlag(boolean localFlag, boolean subscribeFlag, PYSubscribeQueryModel model);
    }

    private static SharedPreferences preferences() {
        // MyApplication.mContext must be set before any of these helpers runs.
        return MyApplication.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 用户ID：首次调用时生成并保存，之后不变。
     */
    public static synchronized String getUserID() {
        SharedPreferences preferences = preferences();
        // A null default marks "not made yet".
        String userID = preferences.getString(KEY_USER_ID, null);
        if (userID == null) {
            // 32 hex characters, with the dashes removed.
            userID = UUID.randomUUID().toString().replace("-", "");
            // synchronized keeps two first calls in this process from making and saving different
            // ids.
            preferences.edit().putString(KEY_USER_ID, userID).apply();
        }
        return userID;
    }

    /**
     * 设置默认测量次数 (0) if none is kept yet.
     */
    public static void initMeasuringNumber() {
        SharedPreferences preferences = preferences();
        // Checks whether the key exists, not its value, so a kept count is never reset.
        if (!preferences.contains(KEY_MEASURING_NUMBER)) {
            preferences.edit().putInt(KEY_MEASURING_NUMBER, 0).apply();
        }
    }

    /**
     * Counts one finished measurement.
     */
    public static synchronized void addMeasuringNumber() {
        SharedPreferences preferences = preferences();
        // A read-modify-write; synchronized so that concurrent calls in this process do not lose a
        // count.
        int number = preferences.getInt(KEY_MEASURING_NUMBER, 0);
        preferences.edit().putInt(KEY_MEASURING_NUMBER, number + 1).apply();
    }

    /**
     * 订阅查询. Subscribed means a successful server answer whose to_time (seconds) is later than
     * now, where now is the later of the device clock and the server's today_time. The locally
     * kept answer is the last successful server answer, checked the same way; a failed query
     * keeps it and reports not subscribed.
     */
    public static void subscribeFlag(final SubscribeFlagListener listener) {
        PYSubscribeQueryModel localModel = null;
        try {
            // A missing key gives null JSON, which Gson turns into null. Unreadable JSON is caught
            // and counts as no local answer.
            localModel = new Gson().fromJson(preferences().getString(KEY_SUBSCRIBE_MODEL, null),
                    PYSubscribeQueryModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first callback runs on the caller's thread before the query starts.
        listener.subscribeFlag(true, isSubscribed(localModel), localModel);

        PYManager.getInstance().pySubscribeQuery(new PYSubscribeQueryCallbackListener() {
            @Override
            public void callback(boolean isSuccess, PYSubscribeQueryModel model) {
                // A failed query gives null, so the second callback reports not subscribed.
                final PYSubscribeQueryModel serverModel = isSuccess ? model : null;
                if (serverModel != null) {
                    // Only an answer from a successful query replaces the kept one.
                    preferences().edit().putString(KEY_SUBSCRIBE_MODEL, new Gson().toJson(serverModel)).apply();
                }
                // The query may answer on another thread; this moves the second callback to the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.subscribeFlag(false, isSubscribed(serverModel), serverModel);
                    }
                });
            }
        });
    }

    private static boolean isSubscribed(PYSubscribeQueryModel model) {
        if (model == null || !model.success) {
            return false;
        }
        // Taking the later clock means setting the device clock back cannot make an expired answer
        // count. An unreadable today_time gives -1, leaving the device clock in charge.
        long now = Math.max(System.currentTimeMillis() / 1000, parseSeconds(model.today_time));
        // An unreadable to_time gives -1, which is never later than now.
        return parseSeconds(model.to_time) > now;
    }

    private static long parseSeconds(String value) {
        try {
            // A null value throws on trim and also ends as -1.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 分享链接
     */
    public static String shareUrl() {
        return SHARE_URL;
    }

    /**
     * Draws content as a QR code; returns null when it cannot be made.
     *
     * @param errorCorrection "L", "M", "Q" or "H"
     * @param margin          quiet zone in modules
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String characterSet,
                                            String errorCorrection, String margin, int colorBlack, int colorWhite) {
        // Returns null before encoding for empty content or a non-positive size.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            // The matrix can be larger than requested when the code needs more modules, so the
            // bitmap size is taken from the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major order, matching the stride w passed to setPixels.
                    pixels[y * w + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats a timestamp in seconds (as the payment server gives to_time) with the pattern.
     */
    public static String formatData(String pattern, long time) {
        // Seconds times 1000 gives ms; the multiplication is done in long, so it does not
        // overflow.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000));
    }
}
