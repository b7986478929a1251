/*
 * Fetches a text config from a url and compares it with a local copy. The local text comes first
 * from a cached file in external storage, then from a project file read through DMAdUtility, and
 * otherwise is empty; its source is recorded in the info object. The request then runs
 * asynchronously. On success the callback gets either the local text, marked same, or the server
 * text, and the body is written to saveFile if the callback returns true. Network errors, error
 * statuses and read failures call back with false.
 */
package com.cyvatix.dmadvertisement.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.cyvatix.dmadvertisement.DMAdDefine;
import com.cyvatix.dmadvertisement.model.DMAdDownloadContentInfo;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class DMAdDownloader {

    private static final String TAG = "DMAdvertisement";

    /// 下载服务端数据
    public static void download(Context context, String url, File saveFile, DMAdDownloadStringCallback callback) {
        String fileName = DMAdUtility.fileName(url);
        // The cached copy is looked up by the url's file name in the first external files
        // directory, which need not be saveFile.
        File file = new File(context.getExternalFilesDirs(Environment.MEDIA_MOUNTED)[0], fileName);
        DMAdDownloadContentInfo info = new DMAdDownloadContentInfo();
        // Stays true only when the cached file exists and reads as non-null; otherwise the project
        // copy is tried.
        boolean isLocalData = true;
        String localData = "";
        if (file.exists()) {
            localData = DMAdUtility.getConfigFileString(file);
            if (localData != null) {
                info.sourceType = DMAdDefine.DMAdDownloadContentSourceType.DMAdDownloadContentSourceTypeCache;
            } else {
                isLocalData = false;
            }
        } else {
            isLocalData = false;
        }

        if (!isLocalData) {
            // With no cache or project copy, localData becomes empty, so an empty server body
            // counts as the same and keeps sourceType None.
            localData = DMAdUtility.getConfigFileString(context, fileName);
            if (localData != null) {
                info.sourceType = DMAdDefine.DMAdDownloadContentSourceType.DMAdDownloadContentSourceTypeProject;
            } else {
                localData = "";
            }
        }

        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // A final copy is needed because the anonymous callback captures it.
        String finalLocalData = localData;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i(TAG, "download config file failure");
                if (callback != null) {
                    // On failure, info still carries the local source type, but data stays empty,
                    // so the local text is not passed on.
                    callback.callback(false, info);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // An error status is a failure, whatever its body.
                    if (response.isSuccessful() && response.body() != null) {
                        MediaType contentType = response.body().contentType();
                        String bodyString = response.body().string();
                        // string() consumes the body, so the response is rebuilt with the same
                        // text, and the later save streams from this rebuilt body.
                        response = response.newBuilder().body(ResponseBody.create(contentType, bodyString)).build();
                        // The match must be exact: local text a=1 and server text a=1 gives isSame
                        // true, keeps the cache or project source type, and writes nothing.
                        if (finalLocalData.equals(bodyString)) {
                            // When the callback is null, the result is dropped and nothing is
                            // saved.
                            if (callback != null) {
                                info.data = finalLocalData;
                                info.isSame = true;
                                callback.callback(true, info);
                            }
                        } else {
                            if (callback != null) {
                                info.data = bodyString;
                                info.sourceType = DMAdDefine.DMAdDownloadContentSourceType.DMAdDownloadContentSourceTypeServer;
                                info.isSame = false;
                                // The response is saved to saveFile only when the callback returns
                                // true.
                                if (callback.callback(true, info)) {
                                    try {
                                        // Okio.sink replaces the contents of saveFile with the
                                        // whole body text.
                                        BufferedSink bufferedSink = Okio.buffer(Okio.sink(saveFile));
                                        if (response.body() != null) {
                                            bufferedSink.writeAll(response.body().source());
                                        }
                                        bufferedSink.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.callback(false, info);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.callback(false, info);
                    }
                }
            }
        });
    }

    /**
     * Implementations receive the success flag and info, and return whether a changed server
     * result should be saved; the return value is ignored when the data is the same or the call
     * failed.
     */
    public interface DMAdDownloadStringCallback {
        //data string 结果
        //sourceType 来源
        //返回是否需要本地保存
        boolean callback(boolean success, DMAdDownloadContentInfo info);
    }

}
