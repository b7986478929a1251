/*
 * Lazily built singleton over MyApplication.mContext. The constructor fixes the cache file and
 * calls initData, so mConfigData is already set when getInstance first returns. loadRemoteConfig
 * fetches on an OkHttp worker thread, overwrites the cache file with the raw body, then reruns
 * initData on the main thread, which replaces mConfigData. initData tries the cache first, then
 * the bundled asset.
 */
package com.cyvatix.heartrate.config;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvatix.dmadvertisement.util.DMAdUtility;
import com.cyvatix.heartrate.MyApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * App config (audit mode, free trial, privacy and agreement URLs). Read from the downloaded copy
 * when it is there and valid, otherwise from the bundled assets/ht_config.json.
 */
public class HTConfig {

    private static final String TAG = "HTConfig";

    private static final String configFileName = "ht_config.json";

    public HTConfigData mConfigData;

    private final Context mContext;

    private final File mFile;

    private final OkHttpClient mClient;

    /**
     * volatile, together with the double-checked lock in getInstance, lets other threads see a
     * fully constructed instance.
     */
    private volatile static HTConfig instance;

    public static HTConfig getInstance() {
        if (instance == null) {
            synchronized (HTConfig.class) {
                if (instance == null) {
                    instance = new HTConfig(MyApplication.mContext);
                }
            }
        }
        return instance;
    }

    private HTConfig(Context context) {
        mContext = context.getApplicationContext();
        mClient = new OkHttpClient();
        File[] result = mContext.getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        // Index 0 is the primary external storage directory; the cache file lives there under the
        // same name as the asset.
        mFile = new File(result[0], configFileName);
        initData();
    }

    /**
     * Downloads the config; it is saved as the cache and read in at once on the main thread. A
     * failed download leaves the cache as it was.
     */
    public void loadRemoteConfig(final String url) {
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "loadRemoteConfig: no");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the body. A response with an error status returns
                // before the cache file is touched.
                try (ResponseBody body = response.body()) {
                    String json = body != null ? body.string() : null;
                    if (!response.isSuccessful()) {
                        Log.i(TAG, "loadRemoteConfig: invalid");
                        return;
                    }
                    // The body is written without being parsed; it is validated only when initData
                    // reads it back, and a cache that fails to parse falls back to the asset.
                    BufferedSink sink = Okio.buffer(Okio.sink(mFile));
                    sink.writeUtf8(json);
                    sink.close();
                    // Posting to the main looper means mConfigData is replaced on the main thread
                    // rather than on OkHttp's thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                            Log.i(TAG, "loadRemoteConfig: yes");
                        }
                    });
                } catch (Exception e) {
                    // An exception during reading or writing skips the post, so mConfigData keeps
                    // its previous value.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        HTConfigData configData = null;
        // The cache is read only when the file exists. A cache that is unreadable, malformed or
        // missing a field gives null here, which leads to the asset.
        if (mFile.exists()) {
            configData = parse(DMAdUtility.getConfigFileString(mFile));
        }
        if (configData == null) {
            // 缓存不存在或无效，使用工程内的
            configData = parse(DMAdUtility.getConfigFileString(mContext, configFileName));
        }
        // Stays null when neither the cache nor the asset parses.
        mConfigData = configData;
    }

    /**
     * Returns the parsed config, or null when the text is missing, malformed or lacks a field.
     */
    private static HTConfigData parse(String json) {
        if (json == null) {
            return null;
        }
        HTConfigData config;
        try {
            // Gson fills the public fields by key name. Malformed JSON throws and yields null, and
            // a body that is the literal null also yields null.
            config = new Gson().fromJson(json, HTConfigData.class);
        } catch (Exception e) {
            return null;
        }
        // All eight fields must be present. A file that lacks only agreementUrlEN is rejected as a
        // whole, not used in part.
        if (config == null || config.audit_mode == null || config.free_buy == null
                || config.privacyUrlCN == null || config.privacyUrlTC == null || config.privacyUrlEN == null
                || config.agreementUrlCN == null || config.agreementUrlTC == null || config.agreementUrlEN == null) {
            return null;
        }
        return config;
    }
}
