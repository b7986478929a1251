/*
 * Loads the start-page settings into one shared instance whose mConfigData callers read after
 * getInstance. The constructor reads a cached JSON file under the app's external files directory
 * and falls back to the bundled asset when that file is absent, fails to parse, or lacks a field.
 * loadRemoteConfig downloads new JSON over OkHttp into the same cache file. On the main thread it
 * then re-runs the same load, whether or not the download worked, so mConfigData is replaced after
 * every attempt.
 */
package com.cyvatix.dmadstartpage.Config;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class DMAdStartPageConfig {

    private static final String TAG = "DMAdStartPageConfig";

    private static final String configFileName = "recommend_config.json";

    /**
     * Replaced as a whole object by each load and never changed field by field, so a reference
     * held by a caller keeps the values it had when it was read.
     */
    public DMAdStartPageConfigData mConfigData;

    /**
     * The one cache path, read by getCacheJson and overwritten by download.
     */
    private File mFile;

    private volatile static DMAdStartPageConfig instance;

    /**
     * Only the context passed on the first call builds the instance; contexts passed later are
     * ignored. The lock is taken on every call.
     */
    public static DMAdStartPageConfig getInstance(Context context) {
        synchronized (DMAdStartPageConfig.class) {
            if (instance == null) {
                instance = new DMAdStartPageConfig(context);
            }
        }
        return instance;
    }

    private OkHttpClient mClient;

    private DMAdStartPageConfig(Context context) {
        mClient = new OkHttpClient();
        // Only the first directory in the returned array is used, and the cache file is the
        // hidden-name ".config.json" inside it.
        File[] result = context.getApplicationContext().getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        mFile = new File(result[0],".config.json");
        // The first load runs synchronously here, so the first getInstance call does file or asset
        // I/O on the caller's thread.
        initData(context);
    }


    public void loadRemoteConfig(final String url, final Context context) {
        download(url, new ConfigDownloadCallback() {
            @Override
            public void callback(boolean result) {
                // Reloads in both outcomes: after a failure the previous cache file, or else the
                // asset, is read again.
                initData(context);
                if (result) {
                    Log.i(TAG, "xxx loadRemoteConfig: yes");
                } else {
                    Log.i(TAG, "xxx loadRemoteConfig: no");
                }
            }
        });

    }

    private void initData(Context context) {
        if (mFile.exists()) {
            try {
                // Any exception from the cache path falls back to the asset. For example, an empty
                // file gives "", Gson returns null for it, isValidConfig(null) throws
                // NullPointerException, and the catch loads the asset.
                initCacheData(context);
            } catch (Exception e) {
                e.printStackTrace();
                // 如果缓存文件中的数据解析失败了，使用pro
                initProData(context);
            }
        } else {
            // 如果缓存文件不存在，就使用pro里面的
            initProData(context);
        }
    }

    private void initProData(Context context) {
        String proJsonString = getProJson(context);
        Gson gson = new Gson();
        // If the asset can't be read, getProJson returns "" and mConfigData ends up null.
        mConfigData = gson.fromJson(proJsonString, DMAdStartPageConfigData.class);
    }

    private void initCacheData(Context context) {
        String cacheJsonString = getCacheJson();
        Gson gson = new Gson();
        DMAdStartPageConfigData configData =  gson.fromJson(cacheJsonString, DMAdStartPageConfigData.class);
        // The cached data is used only when every field is present; otherwise the asset wins.
        if (isValidConfig(configData)) {
            mConfigData = configData;
        } else {
            initProData(context);
        }
    }

    /**
     * Checks that all eleven fields of DMAdStartPageConfigData are non-null. It does not check
     * their contents, so an empty string or a non-numeric time still passes.
     */
    private boolean isValidConfig(final DMAdStartPageConfigData config) {
        if (config.ver == null) {
            return false;
        }
        if (config.open == null) {
            return false;
        }
        if (config.ad_type == null) {
            return false;
        }
        if (config.close_time  == null) {
            return false;
        }
        if (config.start_time == null) {
            return  false;
        }
        if (config.stop_time == null) {
            return false;
        }
        if (config.img_download_url == null) {
            return false;
        }
        if (config.cache == null) {
            return  false;
        }
        if (config.bundle_id == null) {
            return false;
        }
        if (config.app_icon == null) {
            return false;
        }
        if (config.app_name == null) {
            return false;
        }
        return true;
    }

    private String getProJson(Context context) {
        StringBuilder sb=new StringBuilder();
        String str;
        try {
            AssetManager assetManager=context.getApplicationContext().getAssets();
            // Reads with the platform default charset, while the cache reader uses UTF-8.
            BufferedReader bfReader=new BufferedReader(new InputStreamReader(assetManager.open(configFileName)));
            while((str = bfReader.readLine()) != null){
                // Lines are joined with their line breaks dropped.
                sb.append(str);
            }
            bfReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private String getCacheJson() {
        // Same line-joining read as getProJson, but from mFile in UTF-8. Errors yield a partial or
        // empty string, which the caller then treats as a failed parse.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            FileInputStream is = new FileInputStream(mFile);
            BufferedReader bf = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String line;
            while((line = bf.readLine()) != null){
                stringBuilder.append(line);
            }
            bf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private void download(final String url, final ConfigDownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call asynchronously, and OkHttp invokes these callbacks on its own
        // worker thread. That is why each outcome is posted to the main looper before the callback
        // runs.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.callback(false);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response){
                // try-with-resources closes the response on every path, including the throw below.
                try (response) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status joins the failure path before the sink is opened, so
                        // the existing cache file is left untouched.
                        throw new IOException("config download: HTTP " + response.code());
                    }
                    // Opening the sink truncates the cache file. A null body leaves it empty, and
                    // a write that fails partway leaves it truncated. Either way the next load
                    // fails to parse and falls back to the asset.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(mFile))) {
                        if (response.body() != null) {
                            sink.writeAll(response.body().source());
                        }
                    }
                    // Success is reported only after the sink is closed, so the file is complete
                    // when initData reads it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(true);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(false);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports on the main thread whether the cache file was rewritten.
     */
    private interface ConfigDownloadCallback{
        void callback(boolean result);
    }
    
}
