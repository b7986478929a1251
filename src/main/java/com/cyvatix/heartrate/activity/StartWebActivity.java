/*
 * Shows a privacy page in a web view, picking one of three language versions from the device's
 * first locale. The page comes from a cached copy in the app's external files directory if one
 * exists, otherwise from the bundled asset with the same file name. A fresh copy is then
 * downloaded in the background, saved over the cached one, and reloaded when the download
 * succeeds. The close button only finishes; the other button also returns a result to the caller.
 */
package com.cyvatix.heartrate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;

import com.cyvatix.heartrate.BaseActivity;
import com.cyvatix.heartrate.MyApplication;
import com.cyvatix.heartrate.R;
import com.cyvatix.heartrate.config.HTConfig;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class StartWebActivity extends BaseActivity implements View.OnClickListener {

    private AdvancedWebView mWebView;
    private ImageButton mBtnClose;
    private Button mBtnTell;
    /**
     * Each activity instance has its own client, used only by download.
     */
    private OkHttpClient mClient = new OkHttpClient();
    /**
     * Set once in initData; loadUrl and the download's write target both read it, so it must be
     * chosen before download is called.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_web);
        // The view must be bound first, because initData loads a page into mWebView straight away.
        initUI();
        initData();
    }

    private void initUI() {
        mWebView = findViewById(R.id.start_web);
        mBtnClose = findViewById(R.id.start_web_close);
        mBtnTell = findViewById(R.id.start_web_tell);
        mBtnClose.setOnClickListener(this);
        mBtnTell.setOnClickListener(this);
        WebSettings settings = mWebView.getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_web_close) {
            finish();
        }
        if(v.getId() == R.id.start_web_tell){
            Intent intent = new Intent();
            intent.putExtra("flag", "0");
            // The caller gets result code 2222 with extra "flag" set to "0"; the close button
            // finishes without setting a result.
            setResult(2222, intent);
            finish();
            }
    }

    private void initData() {
        // Only the first locale counts, as a tag such as "zh-TW", "zh-CN" or "en-US".
        String languageTage = getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        // Only the first returned directory is used.
        File[] filesDir = MyApplication.mContext.getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        String downLoadStr;
        // "zh-TW" has to be tested before plain "zh", because it also starts with "zh". For
        // example, "zh-CN" falls to the second branch and "en-US" to the last one.
        if (languageTage.startsWith("zh-TW")) {
            mFile = new File(filesDir[0], "privacy_tc.html");
            downLoadStr = HTConfig.getInstance().mConfigData.privacyUrlTC;
        }else if(languageTage.startsWith("zh")) {
            mFile = new File(filesDir[0], "privacy_cn.html");
            downLoadStr = HTConfig.getInstance().mConfigData.privacyUrlCN;
        }else{
            mFile = new File(filesDir[0], "privacy_en.html");
            downLoadStr = HTConfig.getInstance().mConfigData.privacyUrlEN;
        }
        // A page downloaded on an earlier visit wins over the bundled asset, so the user sees the
        // newest copy at once.
        if (mFile.exists()) {
            loadUrl();
        } else {
            mWebView.loadUrl("file:///android_asset/" + mFile.getName());
        }
        Log.i("TAG", "initData: " + "file:///android_asset/" + mFile.getName());

        // The download always runs, even when a cached copy is already showing; the page reloads
        // only when a new file has been written.
        download(downLoadStr, success -> {
            if(success){
                loadUrl();
            }
        });
    }

    private void loadUrl() {
        String url = "file://" + mFile.getAbsolutePath();
        mWebView.loadUrl(url);
    }

    private interface HtmlDownloadCallback {
        public void callback(boolean isSuccess);
    }

    private void download(String url, HtmlDownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, not the main
        // thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The callback ends up touching the WebView, so it is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if(callback != null) {
                        callback.callback(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a whole page of a successful answer replaces the cached one: it is written
                // beside it first.
                File part = new File(mFile.getPath() + ".part");
                try (response; BufferedSink bufferedSink = Okio.buffer(Okio.sink(part))) {
                    if (!response.isSuccessful()) {
                        // Any status outside 2xx is turned into an exception, so it takes the same
                        // false path as a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    if (response.body() != null) {
                        bufferedSink.writeAll(response.body().source());
                    }
                    // Closing here flushes the buffered bytes to disk before the rename, so the
                    // page that replaces mFile is complete.
                    bufferedSink.close();
                    part.renameTo(mFile);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if(callback != null) {
                            callback.callback(true);
                        }
                    });
                } catch (Exception e) {
                    // Catches both I/O errors and the status exception above; the cached file is
                    // left as it was and false is reported.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if(callback != null) {
                            callback.callback(false);
                        }
                    });
                }
            }
        });
    }
}
