/*
 * Shows either the user agreement or the privacy page in a web view. The intent extra "type"
 * chooses the document and the first device locale chooses one of three languages. The cached copy
 * in external app storage is loaded if it exists, otherwise the bundled asset with the same name.
 * A background download then writes the latest copy over the cache and reloads the view when it
 * succeeds. The back button closes the screen.
 */
package com.cyvatix.heartrate.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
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

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtmBack;
    private AdvancedWebView mWebView;
    private OkHttpClient mClient = new OkHttpClient();
    /**
     * The chosen document's cache path; both loading and saving the download depend on it, so
     * initData assigns it before starting the download.
     */
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initUI();
        initData();
        // initEvent runs after initUI, so its listener replaces the one set there; both finish the
        // activity.
        initEvent();
    }

    private void initUI() {
        mBtmBack = findViewById(R.id.web_back);
        mWebView = findViewById(R.id.set_web);
        mBtmBack.setOnClickListener(this);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
    }

    private void initData() {
        String languageTage = getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        File[] filesDir = MyApplication.mContext.getExternalFilesDirs(Environment.MEDIA_MOUNTED);
        String downLoadStr;
        // Only the exact value "agreement" selects the agreement pages; a missing or different
        // extra shows the privacy pages.
        if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("agreement")) {
            // "zh-TW" is checked before "zh" because it is also a "zh" prefix; so "zh-TW" gives
            // _tc, "zh-HK" gives _cn, and "fr-FR" gives _en.
            if (languageTage.startsWith("zh-TW")) {
                mFile = new File(filesDir[0], "user_agreement_tc.html");
                downLoadStr = HTConfig.getInstance().mConfigData.agreementUrlTC;
            }else if(languageTage.startsWith("zh")) {
                mFile = new File(filesDir[0], "user_agreement_cn.html");
                downLoadStr = HTConfig.getInstance().mConfigData.agreementUrlCN;
            }else{
                mFile = new File(filesDir[0], "user_agreement_en.html");
                downLoadStr = HTConfig.getInstance().mConfigData.agreementUrlEN;
            }
        }else {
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
        }
        // The asset fallback only covers the first visit, before any download has been saved.
        if (mFile.exists()) {
            loadUrl();
        } else {
            mWebView.loadUrl("file:///android_asset/" + mFile.getName());
        }
        Log.i("TAG", "initData: " + "file:///android_asset/" + mFile.getName());

        // Runs on every open; a successful download swaps the shown page for the newly written
        // file.
        download(downLoadStr, success -> {
            if(success){
                loadUrl();
            }
        });
    }

    private void initEvent() {
        // This replaces the listener set in initUI, so this lambda is what runs on a click.
        mBtmBack.setOnClickListener(view -> finish());
    }

    private void loadUrl() {
        String url = "file://" + mFile.getAbsolutePath();
        mWebView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.web_back) {
            finish();
        }
    }

    private interface HtmlDownloadCallback {
        public void callback(boolean isSuccess);
    }

    private void download(String url, HtmlDownloadCallback callback) {
        Request request = new Request.Builder().url(url).build();
        // Runs asynchronously; both callbacks arrive on an OkHttp background thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // WebView methods must be called on the main thread, so the result goes through a
                // main-looper Handler.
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
                    // A non-2xx response such as 404 becomes an exception and ends in the false
                    // callback instead of being saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    if (response.body() != null) {
                        bufferedSink.writeAll(response.body().source());
                    }
                    // Closing before the rename makes sure every buffered byte is on disk when the
                    // file takes the cache's name.
                    bufferedSink.close();
                    part.renameTo(mFile);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if(callback != null) {
                            callback.callback(true);
                        }
                    });
                } catch (Exception e) {
                    // Any failure while reading or writing leaves the previous cached page in
                    // place and reports false.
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
