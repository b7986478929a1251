/*
 * Client for a remote ordering, payment and address service, kept as one lazily created shared
 * instance whose public fields (user ID, app ID, app key, host, referer, store name, operate type)
 * are read again on every call, so they must be set before any request is made. Most py* methods
 * follow the same path: build form fields stamped with the current time in milliseconds, sign them
 * with a lowercase MD5 over their concatenation plus the app key, or, for the free-order calls,
 * send an XOR-then-Base64 "info" field instead, then POST through the shared OkHttpClient. The
 * OkHttp callback reads the body as text, parses it with Gson, reverses any Base64 or XOR encoding
 * on returned fields, and reports a success flag and result to the listener on OkHttp's background
 * thread. pyLoadRequest differs: it builds a WebView for a payment URL and hands app-scheme links
 * to another activity. The static helpers at the end provide the shared MD5, hex, Base64, URL and
 * XOR routines.
 */
package com.cyvatix.pymanager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class PYManager {
    /**
     * Channel codes passed to the order methods; those methods turn PYChannelType1001 into the
     * string "1001" and any other value into "1002".
     */
    static public final int PYChannelType1001 = 0;
    static public final int PYChannelType1002 = 1;

    /**
     * Order status codes; pyOrderList sends its status argument as its decimal string, so
     * PYOrderStatus3 goes out as "3".
     */
    static public final int PYOrderStatus0 = 0;
    static public final int PYOrderStatus1 = 1;
    static public final int PYOrderStatus2 = 2;
    static public final int PYOrderStatus3 = 3;
    static public final int PYOrderStatus4 = 4;
    static public final int PYOrderStatus5 = 5;
    static public final int PYOrderStatus6 = 6;
    static public final int PYOrderStatus7 = 7;


    // 单例
    public volatile static PYManager sInstance;

    // 是否显示 Log
    public boolean mShowLog = false;

    // 服务器 HOST
    public String mUrlHost = "http://charge.example/index.php";

    // 应用 ID
    public String mAppID = "";

    // 用户 ID
    public String mUserID = "";

    // Pay Referer
    public String mPayReferer = "";

    // 从外部传入 StoreName
    public String mStoreName = "";

    // 从外部传入 OperateType
    public String mOpetype = "";

    // 当前应用版本
    public String mAppVersion = getAppVersion();

    // 应用密钥
    public String mAppKey = "";

    // OkHttp
    public OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls build only one instance.
     * Building it runs the mAppVersion initializer, which throws NullPointerException if no
     * Application object exists yet.
     */
    public static synchronized PYManager getInstance() {
        if (sInstance == null) {
            sInstance = new PYManager();
        }
        return sInstance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询地址列表
    ///////////////////////////////////////////////////////////////////////////
    public void pyAddressList(final PYAddressListCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // All inputs are copied from the shared fields at call time, so later changes to mUserID
        // or mAppKey do not affect a request already built.
        final String appid = mAppID;
        // The timestamp is milliseconds since the epoch as a decimal string; the same string goes
        // both into the sign and into the form, so the server can recompute the sign from what it
        // receives.
        final String reqTimeStamp = (String.valueOf(System.currentTimeMillis()));
        final String appKey = mAppKey;
        // 生成 sign:   MD5(uid+appid+reqTimeStamp+[APPKEY])   小写
        final String sign;
        // The sign is the lowercase MD5 hex of uid, appid, timestamp and app key joined with no
        // separator, in this exact order; for uid "u1", appid "a2", timestamp "123" and key "k"
        // the hashed text is "u1a2123k". The app key is hashed but never sent as a form field.
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/user/queryAddressList");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        // Field names must match what the server expects; the sign field carries the digest built
        // above.
        builder.add("uid", uid) ;
        builder.add("appid", appid);
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign);
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        // Host and endpoint path are concatenated directly, so mUrlHost must not end with a slash
        // or the path gets a double slash.
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyAddressList - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Any exception in reading or parsing, including a null model from an
                        // empty body or malformed JSON, lands in the catch below and becomes
                        // (false, null).
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyAddressList - onResponse: " + responseStr);

                            // With no listener the body is still read and optionally logged, but
                            // nothing is parsed.
                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYAddressData model = gson.fromJson(responseStr, PYAddressData.class);

                                // 是否查询成功?
                                if (model.success) {
                                    // The phone key is the lowercase 32-character MD5 hex of the
                                    // app key; the same key is used by pyEditAddress when it
                                    // encodes the phone, and since XOR undoes itself the phone
                                    // comes back in plain form.
                                    String val = md5Hex(mAppKey);
                                    // Items are rewritten in place; a missing data array makes
                                    // this loop throw, which the catch reports as failure.
                                    for (PYAddressModel modelItem : model.data) {
                                        // 解密数据
                                        String phoneXor = decodeBase64(modelItem.phone);
                                        // Phone is Base64-decoded first and then XORed; the other
                                        // text fields below are only Base64-decoded.
                                        modelItem.phone = xorCrypt(val, phoneXor);
                                        modelItem.userName = decodeBase64(modelItem.userName);
                                        modelItem.province = decodeBase64(modelItem.province);
                                        modelItem.city = decodeBase64(modelItem.city);
                                        modelItem.district = decodeBase64(modelItem.district);
                                        modelItem.address = decodeBase64(modelItem.address);
                                    }

                                    // The listener receives the same list the parser produced,
                                    // with its items already decoded.
                                    callback.callback(true, model.data);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyAddressList - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 修改地址
    ///////////////////////////////////////////////////////////////////////////
    public void pyEditAddress(String addressID, String userName, String address, String city, String phone, String zonecode, final PYEditAddressCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Parameters are mapped onto differently named form fields: userName goes to "name",
        // address to "area", city to "address" and zonecode to "code".
        final String appid = mAppID;
        final String reqTimeStamp = (String.valueOf(System.currentTimeMillis()));
        final String appKey = mAppKey;
        // base64Encode calls getBytes on its argument, so a null userName, address, city or
        // zonecode throws NullPointerException right here, before any request is sent.
        final String name = base64Encode(userName);
        final String area = base64Encode(address);
        final String address2 = base64Encode(city);
        final String code = base64Encode(zonecode);
        // Phone is XORed with the lowercase MD5 hex of the app key and then Base64-encoded, the
        // inverse of the decoding in pyAddressList.
        String val = md5HexLower(appKey);
        final String phone2 = xorEncodeBase64(val, phone);
        // 生成 sign:   MD5(uid+appid+addressid+name+area+address+code+phone+reqTimeStamp+[APPKEY])   小写
        final String sign;
        // The sign covers the encoded values, not the raw arguments, in the order uid, appid,
        // addressID, name, area, address, code, phone, timestamp, key; the server must hash the
        // same encoded strings in this order.
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(addressID);
        tempArr.add(name);
        tempArr.add(area);
        tempArr.add(address2);
        tempArr.add(code);
        tempArr.add(phone2);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/user/saveAddress");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("addressid", addressID) ;
        builder.add("name", name) ;
        builder.add("area", area) ;
        builder.add("address", address2) ;
        builder.add("code", code) ;
        builder.add("phone", phone2) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign);
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyPlaceOrder - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyPlaceOrder - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                // On success only the address ID from the response is passed on;
                                // the listener gets the ID of the saved address.
                                final PYEditAddressData model = gson.fromJson(responseStr, PYEditAddressData.class);

                                // 是否保存成功?
                                if (model.success) {
                                    callback.callback(true, model.addressID);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyPlaceOrder - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 免费下单-会员续费
    ///////////////////////////////////////////////////////////////////////////
    public void pyFreeOrderCbuy(String sProductID, String sData, final boolean doNotifyApp, final PYOrderFreeCbuyCallbackListener callback) {
        // 请求数据
        final String uid =  mUserID;
        // This call carries no sign field; instead identity and product travel in the XOR-encoded
        // info field built below.
        final String appid = mAppID;
        final String product_id = sProductID;
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        // 生成 info:   info = Base64(XOR(MD5(APPKEY), uid;appid;product_id;reqTimeStamp))
        ArrayList<String> infoArray = new ArrayList<>();
        infoArray.add(uid);
        infoArray.add(appid);
        infoArray.add(product_id);
        infoArray.add(reqTimeStamp);
        // Values are joined with ";" and the trailing separator is removed: "u1","a2","p3","123"
        // becomes "u1;a2;p3;123". With four appended items the builder always holds at least four
        // characters, so the length check passes.
        StringBuilder infoSB = new StringBuilder();
        for (String infoItem : infoArray) {
            infoSB.append(infoItem);
            infoSB.append(";");
        }
        if (infoSB.length() > 1)
            infoSB.deleteCharAt(infoSB.length() - 1);
        String infoStr = infoSB.toString();
        // info is the joined text XORed with the lowercase MD5 hex of the app key and then
        // Base64-encoded, the same scheme the server reverses with the shared key.
        String info = xorEncodeBase64(md5HexLower(mAppKey), infoStr);

        // sData is Base64-encoded and then URL-encoded; FormBody applies its own form encoding on
        // top, so after the server decodes the form once it still sees the URL-encoded Base64
        // text.
        String tempDataStr = urlEncode(base64Encode(sData));
        // When logging is on, the plain info text and the encoded data are written to the log.
        if (mShowLog) {
            Log.i("PYManager", "pyFreeOrder: infoStr - " + infoStr);
            Log.i("PYManager", "pyFreeOrder: info - " + info);
            Log.i("PYManager", "pyFreeOrder: tempDataStr - " + tempDataStr);
        }

        // 请求 URL
        String url = (mUrlHost + "");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("info", info) ;
        builder.add("data", tempDataStr) ;
        // needdata tells the server whether to return data to the app: "1" when doNotifyApp is
        // true, otherwise "0".
        builder.add("needdata", doNotifyApp?"1":"0");
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyFreeOrderCbuy - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyFreeOrderCbuy - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYOrderFreeCbuyModel model = gson.fromJson(responseStr, PYOrderFreeCbuyModel.class);

                                // 下单是否成功?
                                if (model.success) {
                                    // Unlike most methods here, a server-side failure still passes
                                    // the parsed model, so the caller can read its fields; null
                                    // arrives only on network errors or exceptions.
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, model);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyFreeOrderCbuy - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 免费下单-商品购买
    ///////////////////////////////////////////////////////////////////////////
    public void pyFreeOrderMbuy(String sProductID, String sData, final PYOrderFreeMbuyCallbackListener callback) {
        // 请求数据
        final String uid =  mUserID;
        // Same info and data encoding as pyFreeOrderCbuy, but posted to /buy/Mbuyfree and without
        // the needdata field.
        final String appid = mAppID;
        final String product_id = sProductID;
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        // 生成 info:   info = Base64(XOR(MD5(APPKEY), uid;appid;product_id;reqTimeStamp))
        ArrayList<String> infoArray = new ArrayList<>();
        infoArray.add(uid);
        infoArray.add(appid);
        infoArray.add(product_id);
        infoArray.add(reqTimeStamp);
        StringBuilder infoSB = new StringBuilder();
        for (String infoItem : infoArray) {
            infoSB.append(infoItem);
            infoSB.append(";");
        }
        if (infoSB.length() > 1)
            infoSB.deleteCharAt(infoSB.length() - 1);
        String infoStr = infoSB.toString();
        String info = xorEncodeBase64(md5HexLower(mAppKey), infoStr);

        String tempDataStr = urlEncode(base64Encode(sData));
        if (mShowLog) {
            Log.i("PYManager", "pyFreeOrder: infoStr - " + infoStr);
            Log.i("PYManager", "pyFreeOrder: info - " + info);
            Log.i("PYManager", "pyFreeOrder: tempDataStr - " + tempDataStr);
        }

        // 请求 URL
        String url = (mUrlHost + "/buy/Mbuyfree");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("info", info) ;
        builder.add("data", tempDataStr) ;
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyFreeOrderMbuy - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyFreeOrderMbuy - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYOrderFreeMbuyModel model = gson.fromJson(responseStr, PYOrderFreeMbuyModel.class);

                                // 下单是否成功?
                                if (model.success) {
                                    // As in pyFreeOrderCbuy, the parsed model is passed on for
                                    // both outcomes; null arrives only on network failure or an
                                    // exception.
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, model);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyFreeOrderMbuy - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });

    }

    ///////////////////////////////////////////////////////////////////////////
    // 加载订单请求
    ///////////////////////////////////////////////////////////////////////////
    public WebView pyLoadRequest(final Activity sender, final int requestCode, final int channelType, String url, final PYLoadRequestCallbackListener callback) {
        // The WebView is created with the given activity as its context and returned without being
        // added to any layout; Android requires WebView creation on the main thread, so this
        // method must be called there.
        WebView webView = new WebView(sender);

        // Only the two channel constants are configured; any other channelType returns a blank
        // WebView that loads nothing.
        if (channelType == PYChannelType1001) {
            // 设置 webView 设置
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);// 支持JavaScript
            settings.setDefaultTextEncodingName("UTF-8");// 设置编码
            // Lets page scripts open windows without a user gesture, which payment pages may rely
            // on to redirect.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.setWebChromeClient(new WebChromeClient());

            // Page navigation is watched here so the link that launches the external payment app
            // is intercepted instead of being loaded in the WebView.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // 界面加载完成
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A URL with this scheme prefix is handed to whichever activity handles it via
                    // ACTION_VIEW, and the result comes back to the sender's onActivityResult
                    // under requestCode. callback(true) therefore means the handoff started, not
                    // that payment finished; if no app handles the scheme, startActivityForResult
                    // throws ActivityNotFoundException.
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        sender.startActivityForResult(intent, requestCode);
                        if (callback != null) callback.callback(true);
                        return true;
                    } else {
                        // Any other URL is loaded with an empty header map, so the Referer added
                        // to the first load is not repeated on later navigations.
                        Map<String, String> extraHeaders = new HashMap<>();
                        view.loadUrl(url, extraHeaders);
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // 界面加载错误
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // Reports a load error as callback(false); this int-based overload is the one
                    // the subclass overrides.
                    if (callback != null) callback.callback(false);
                }
            });

            // Only the first page load carries the Referer header, taken from mPayReferer at the
            // moment of this call.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", mPayReferer);
            webView.loadUrl(url, extraHeaders);
        } else if (channelType == PYChannelType1002) {
            // 设置 webView 设置
            WebSettings webSettings = webView.getSettings();

            // 支持JavaScript
            webSettings.setJavaScriptEnabled(true);
            // 单列布局
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // 允许访问文件
            webSettings.setAllowFileAccess(true);
            // DOM storage is turned on in addition to JavaScript, since the channel-1002 page may
            // use web storage.
            webSettings.setDomStorageEnabled(true); // 开启DOM storage API 功能
            webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片

            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // 界面加载完成
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs starting with this exact prefix are handed off; other app schemes
                    // fall to the default handling and load in the WebView.
                    if (url.startsWith("alipays://platformapi/startApp")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        sender.startActivityForResult(intent, requestCode);
                        if (callback != null) callback.callback(true);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // 界面加载错误
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    if (callback != null) callback.callback(false);
                }
            });

            // The channel-1002 page is loaded without extra headers, unlike channel 1001.
            webView.loadUrl(url);
        }

        // The same view is returned for every channelType; whether anything loads depends on the
        // branch taken above.
        return webView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询订单列表
    ///////////////////////////////////////////////////////////////////////////
    public void pyOrderList(final int status, final boolean needData, final boolean showAll, final int pageIndex, final int pageSize, final PYOrderListCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Requests one page of orders; pageIndex and pageSize are sent as decimal strings with no
        // range check.
        final String appid = mAppID;
        final String status2 = String.valueOf(status);
        final String needData2 = needData ? "1" : "0";
        final String showAll2 = showAll ? "" : "";
        final String pageIndex2 = String.valueOf(pageIndex);
        final String pageSize2 = String.valueOf(pageSize);
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign:  MD5(uid+appid+status+needdata+pageIndex+pageSize+showall+reqTimeStamp+[APPKEY])
        final String sign;

        // Sign order is uid, appid, status, needdata, pageIndex, pageSize, showall, timestamp,
        // key; the form below adds fields in a different order, which does not matter because only
        // the sign's order is hashed.
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(status2);
        tempArr.add(needData2);
        tempArr.add(pageIndex2);
        tempArr.add(pageSize2);
        tempArr.add(showAll2);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/buy/queryOrderList");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("appid", appid) ;
        builder.add("needdata", needData2) ;
        builder.add("pageIndex", pageIndex2) ;
        builder.add("pageSize", pageSize2) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("showall", showAll2) ;
        builder.add("sign", sign) ;
        builder.add("status", status2) ;
        builder.add("uid", uid) ;
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyOrderList - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyOrderList - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYOrderListData model = gson.fromJson(responseStr, PYOrderListData.class);

                                // 是否查询成功?
                                if (model.success) {
                                    // 解密每项数据
                                    for (PYOrderListModel modelItem : model.data) {
                                        // Each item's data is URL-decoded and then Base64-decoded,
                                        // reversing the urlEncode(base64Encode(...)) applied when
                                        // data was sent with an order. A missing or empty value
                                        // becomes "", so callers never see null here.
                                        String data = modelItem.data;
                                        if (data != null && !data.equals("")) {
                                            data = urlDecode(data);
                                            modelItem.data = decodeBase64(data);
                                        } else {
                                            modelItem.data = "";
                                        }
                                    }

                                    // The whole model is passed on, not just the list, so paging
                                    // or status fields the server returns stay available.
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyOrderList - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 下单
    ///////////////////////////////////////////////////////////////////////////
    public void pyPlaceOrder(int channelType, String goodsID, final PYPlaceOrderCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Channel values other than PYChannelType1001 are sent as "1002", so an unknown constant
        // is treated as the second channel rather than rejected.
        final String appid = mAppID;
        final String product_id = goodsID;
        final String channel = (channelType == PYChannelType1001)?"1001":"1002";
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign:     MD5(uid+appid+product_id+channel+reqTimeStamp+[APPKEY])
        final String sign;
        // The sign covers uid, appid, product_id, channel, timestamp and key; opetype, lang and
        // StoreName are sent below but are not part of the sign.
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(product_id);
        tempArr.add(channel);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/cbuy/Cbuy");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("product_id", product_id) ;
        builder.add("channel", channel) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign) ;
        builder.add("opetype", mOpetype);
        // This overload always sends a fixed lang value; the overload that takes a lang argument
        // sends the caller's value instead.
        builder.add("lang", "0804");
        builder.add("StoreName", mStoreName);
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyPlaceOrder - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyPlaceOrder - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYPlaceOrderModel model = gson.fromJson(responseStr, PYPlaceOrderModel.class);

                                // 下单是否成功?
                                if (model.success) {
                                    // 执行解密支付链接
                                    if (model.encrypt.equals("1")) {
                                        String jumpurl = decodeBase64(model.jumpurl);
                                        model.jumpurl = xorCrypt(model.abc, jumpurl);
                                    }

                                    // The model goes to the listener with jumpurl already in plain
                                    // form, ready for pyLoadRequest.
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyPlaceOrder - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    public void pyPlaceOrder(int channelType, String goodsID, String lang, final PYPlaceOrderCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Same request as the overload above except that lang comes from the caller; a null lang
        // is passed straight to the form builder.
        final String appid = mAppID;
        final String product_id = goodsID;
        final String channel = (channelType == PYChannelType1001)?"1001":"1002";
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign:     MD5(uid+appid+product_id+channel+reqTimeStamp+[APPKEY])
        final String sign;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(product_id);
        tempArr.add(channel);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/cbuy/Cbuy");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("product_id", product_id) ;
        builder.add("channel", channel) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign) ;
        builder.add("opetype", mOpetype);
        builder.add("lang", lang);
        builder.add("StoreName", mStoreName);
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyPlaceOrder - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyPlaceOrder - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYPlaceOrderModel model = gson.fromJson(responseStr, PYPlaceOrderModel.class);

                                // 下单是否成功?
                                if (model.success) {
                                    // 执行解密支付链接
                                    if (model.encrypt.equals("1")) {
                                        String jumpurl = decodeBase64(model.jumpurl);
                                        model.jumpurl = xorCrypt(model.abc, jumpurl);
                                    }

                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyPlaceOrder - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 下单
    ///////////////////////////////////////////////////////////////////////////
    public void pyPlaceOrder(int channelType, String goodsID, boolean DirectPurchased, String addressID, String data, final PYPlaceOrderCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // This overload posts to /buy/Mbuy and adds delivery fields to the sign: uid, appid,
        // product_id, channel, isexpress, addressid, timestamp, key.
        final String appid = mAppID;
        final String product_id = goodsID;
        final String channel = (channelType == PYChannelType1001)?"1001":"1002";
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign:     MD5(uid+appid+product_id+channel+isexpress+addressid+reqTimeStamp+[APPKEY])
        final String sign;
        // isexpress is "1" when DirectPurchased is true; when it is "0", addressid is forced to ""
        // whatever addressID holds, so false with addressID "42" signs and sends an empty address.
        final String isexpress = DirectPurchased?"1":"0";
        final String addressid = isexpress.equals("0")?"":addressID;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(product_id);
        tempArr.add(channel);
        tempArr.add(isexpress);
        tempArr.add(addressid);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/buy/Mbuy");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("product_id", product_id) ;
        builder.add("channel", channel) ;
        builder.add("isexpress", isexpress) ;
        builder.add("addressid", addressid) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign) ;
        builder.add("opetype", mOpetype);
        builder.add("StoreName", mStoreName);
        // data is optional: it is sent, Base64- then URL-encoded, only when non-empty, and it is
        // never part of the sign.
        if (data != null && !data.equals("")) {
            String tempDataStr = urlEncode(base64Encode(data));
            builder.add("data", tempDataStr);
        }
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyRepay - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog) Log.i("PYManager", "pyRepay - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                // The response uses the same model and jumpurl decoding as the
                                // other place-order overloads.
                                final PYPlaceOrderModel model = gson.fromJson(responseStr, PYPlaceOrderModel.class);

                                // 下单是否成功?
                                if (model.success) {
                                    // 执行解密支付链接
                                    if (model.encrypt.equals("1")) {
                                        String jumpurl = decodeBase64(model.jumpurl);
                                        model.jumpurl = xorCrypt(model.abc, jumpurl);
                                    }

                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyRepay - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询商品信息
    ///////////////////////////////////////////////////////////////////////////
    public void pyQueryGoods(final PYQueryGoodsCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // The sign includes the app version from mAppVersion, which was read once when the
        // singleton was built.
        final String appid = mAppID;
        final String version = mAppVersion;
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign：    MD5(uid+appid+version+reqTimeStamp+APPKEY)
        final String sign;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(version);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/product/query_ext");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("version", version);
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign) ;
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyQueryGoods - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyQueryGoods - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYGoodsData model = gson.fromJson(responseStr, PYGoodsData.class);

                                // 是否查询成功?
                                if (model.success) {
                                    // 校验成功，XOR解密
                                    if (model.abc.equals("1")) {
                                        for (PYGoodsItem modelItem : model.data) {
                                            modelItem.name_cn = decodeBase64(modelItem.name_cn);
                                            modelItem.name_en = decodeBase64(modelItem.name_en);
                                            modelItem.desc_cn = decodeBase64(modelItem.desc_cn);
                                            modelItem.desc_en = decodeBase64(modelItem.desc_en);
                                            modelItem.ppdtype = decodeBase64(modelItem.ppdtype);
                                            String ppd = decodeBase64(modelItem.ppd);
                                            modelItem.ppd = xorCrypt(model.val, ppd);
                                        }
                                    }

                                    // Only the item list is passed on, not the surrounding model.
                                    callback.callback(true, model.data);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyQueryGoods - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }


    ///////////////////////////////////////////////////////////////////////////
    // 查询订单信息-商品购买
    ///////////////////////////////////////////////////////////////////////////

    public void pyQueryOrderDetailBuy(String orderID, final boolean needData, final PYQueryOrderDetailCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Fetches one order from /buy/queryOrder; pyQueryOrderDetailCBuy below builds the same
        // request for /cbuy/queryOrder.
        final String appid = mAppID;
        final String order_id = orderID;
        final String needData2 = needData ? "":"";
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign:    MD5(uid+appid+order_id+needdata+reqTimeStamp+[APPKEY])
        final String sign;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(order_id);
        tempArr.add(needData2);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        // Sign order is uid, appid, order_id, needdata, timestamp, key, and the same needdata
        // string is then sent in the form.
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/buy/queryOrder");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("order_id", order_id) ;
        builder.add("needdata", needData2) ;
        builder.add("reqTimeStamp", reqTimeStamp);
        builder.add("sign", sign) ;
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyQueryOrderDetailBuy - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyQueryOrderDetailBuy - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                // The parsed model is passed on unchanged; no fields are decoded
                                // for order details.
                                final PYOrderDetailModel model = gson.fromJson(responseStr, PYOrderDetailModel.class);

                                // 是否查询成功?
                                if (model.success) {
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyQueryOrderDetailBuy - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询订单信息-会员续费
    ///////////////////////////////////////////////////////////////////////////
    public void pyQueryOrderDetailCBuy(String orderID, final boolean needData, final PYQueryOrderDetailCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Same fields and sign as pyQueryOrderDetailBuy; only the endpoint path differs.
        final String appid = mAppID;
        final String order_id = orderID;
        final String needData2 = needData ? "":"";
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign:    MD5(uid+appid+order_id+needdata+reqTimeStamp+[APPKEY])
        final String sign;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(order_id);
        tempArr.add(needData2);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/cbuy/queryOrder");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("order_id", order_id) ;
        builder.add("needdata", needData2) ;
        builder.add("reqTimeStamp", reqTimeStamp);
        builder.add("sign", sign) ;
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyQueryOrderDetailCBuy - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog) {
                                Log.i("PYManager", "pyQueryOrderDetailCBuy - onResponse: " + responseStr);
                            }

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                // Both detail queries parse into the same model class, so the
                                // listener interface is shared.
                                final PYOrderDetailModel model = gson.fromJson(responseStr, PYOrderDetailModel.class);

                                // 是否查询成功?
                                if (model.success) {
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyQueryOrderDetailCBuy - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 重新支付
    ///////////////////////////////////////////////////////////////////////////
    public void pyRepay(int channelType, String orderID, final PYPlaceOrderCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Requests payment for an existing order by order_id instead of product_id, posting to
        // /buy/Mbuysec; the sign order is uid, appid, order_id, channel, timestamp, key.
        final String appid = mAppID;
        final String order_id = orderID;
        final String channel = (channelType == PYChannelType1001)?"1001":"1002";
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        // 生成 sign：MD5(uid+appid+order_id+channel+reqTimeStamp+[APPKEY])
        final String sign;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(order_id);
        tempArr.add(channel);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/buy/Mbuysec");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("order_id", order_id) ;
        builder.add("channel", channel) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign) ;
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pyRepay - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pyRepay - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                final PYPlaceOrderModel model = gson.fromJson(responseStr, PYPlaceOrderModel.class);

                                // 下单是否成功?
                                if (model.success) {
                                    // 执行解密支付链接
                                    if (model.encrypt != null && model.encrypt.equals("1")) {
                                        String jumpurl = decodeBase64(model.jumpurl);
                                        model.jumpurl = xorCrypt(model.abc, jumpurl);
                                    }

                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pyRepay - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询开通数据
    ///////////////////////////////////////////////////////////////////////////
    public void pySubscribeQuery(final PYSubscribeQueryCallbackListener callback) {
        // 请求数据
        final String uid = mUserID;
        // Queries subscription data; version is sent in the form but only uid, appid, timestamp
        // and key go into the sign.
        final String appid = mAppID;
        final String reqTimeStamp = String.valueOf(System.currentTimeMillis());
        final String appKey = mAppKey;
        final String version = mAppVersion;
        // 生成 sign：MD5(uid+appid+reqTimeStamp+[APPKEY])
        final String sign;
        ArrayList<String> tempArr = new ArrayList<>();
        tempArr.add(uid);
        tempArr.add(appid);
        tempArr.add(reqTimeStamp);
        tempArr.add(appKey);
        sign = buildSign(tempArr);

        // 请求 URL
        String url = (mUrlHost + "/cbuy/querySubOrder");

        // 构造 Body
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("uid", uid) ;
        builder.add("appid", appid) ;
        builder.add("reqTimeStamp", reqTimeStamp) ;
        builder.add("sign", sign);
        builder.add("version", version);
        FormBody body = builder.build();

        // 构造 Request
        Request.Builder builder2 = new Request.Builder().url(url).post(body);
        Request request = builder2.build();

        // 异步请求
        mHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (mShowLog) {
                            Log.i("PYManager", "pySubscribeQuery - onFailure");
                            e.printStackTrace();
                        }
                        if (callback != null) callback.callback(false, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // 获取响应字符串
                            String responseStr = getResponseText(response);

                            if (mShowLog)
                                Log.i("PYManager", "pySubscribeQuery - onResponse: " + responseStr);

                            if (callback != null) {
                                // 解析 Json 数据
                                Gson gson = new Gson();
                                // The parsed model goes to the listener without any field
                                // decoding.
                                final PYSubscribeQueryModel model = gson.fromJson(responseStr, PYSubscribeQueryModel.class);

                                // 是否查询成功?
                                if (model.success) {
                                    callback.callback(true, model);
                                } else {
                                    callback.callback(false, null);
                                }
                            }
                        } catch (Exception e) {
                            if (mShowLog) {
                                Log.i("PYManager", "pySubscribeQuery - Exception");
                                e.printStackTrace();
                            }
                            if (callback != null) callback.callback(false, null);
                        }
                    }
                });
    }

    /**
     * XORs data with key through xorCryptRaw and then Base64-encodes the result; empty data gives
     * "" because both steps return "" on empty input.
     */
    public final String xorEncodeBase64(String key, String data) {
        String crypt = xorCryptRaw(key, data);
        return base64Encode(crypt);
    }

    /**
     * Plain concatenation with no separators means ["ab","c"] and ["a","bc"] produce the same
     * sign, and a null element is appended as the text "null". If everything concatenates to "",
     * md5HexLower returns "" rather than a digest.
     */
    public final String buildSign(ArrayList<String> tempArr) {
        StringBuilder signSB = new StringBuilder();
        for (String tempStr : tempArr) {
            signSB.append(tempStr);
        }
        return md5HexLower(signSB.toString());
    }


    /**
     * Same result as md5HexLower: 32 lowercase hex characters, or "" for null or empty input.
     */
    public static String md5Hex(String originstr) {
        return md5HexLower(originstr);
    }

    /**
     * null or empty returns "" instead of throwing; "+" decodes to a space and "%2B" to "+". UTF-8
     * support is required on every Java platform, so the AssertionError branch is not expected to
     * run.
     */
    public static String urlDecode(String data) {
        if (data == null || data.length() == 0) return "";
        try {
            return URLDecoder.decode(data,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Spaces become "+", and the Base64 characters "+", "/" and "=" become "%2B", "%2F" and "%3D";
     * null or empty gives "".
     */
    public static String urlEncode(String data) {
        if (data == null || data.length() == 0) return "";
        try {
            return URLEncoder.encode(data,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same as base64Decode: "" for null or empty input, otherwise the decoded bytes read as UTF-8.
     */
    public static String decodeBase64(String content){
        return base64Decode(content);
    }

    /**
     * Because this is true, the two guarded checks in readResponseText never throw AssertionError;
     * a null body fails instead at the source() call.
     */
    private static final boolean assertionsOff = true;

    /**
     * Same as xorCryptRaw; applying it twice with the same key restores the original bytes.
     */
    public static String xorCrypt(String key, String data) {
        return xorCryptRaw(key, data);
    }

    /**
     * Reads the whole body as one string, decoding it with the charset from Content-Type when
     * present and UTF-8 otherwise. The request for Long.MAX_VALUE bytes pulls everything into the
     * buffer; if that fails, whatever was buffered is still returned.
     */
    public static String readResponseText(Response response) {
        Charset UTF8 = Charset.forName("UTF-8");
        ResponseBody responseBody = response.body();
        if (!assertionsOff && responseBody == null)

            throw new AssertionError();
        BufferedSource source = responseBody.source();
        try {
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // An unsupported charset in Content-Type is logged and UTF-8 is kept.
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        if (!assertionsOff && charset == null)
            throw new AssertionError();
        // Reading from a clone leaves the source buffer untouched.
        return buffer.clone().readString(charset);
    }

    /**
     * Uppercase digits, so toHex returns uppercase text; md5HexLower lowercases it afterwards.
     */
    public static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Each byte becomes two hex characters, high nibble first, so [0x1A, 0xFF] becomes "1AFF". A
     * null or empty array gives "".
     */
    public static String toHex(byte[] digest) {
        if (digest == null) return "";

        int len;
        if ((len = digest.length) <= 0) return "";

        // Shifting left by one doubles the length: two characters per byte.
        char[] buf = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // The mask removes sign extension: byte 0xFF is -1, and -1 >> 4 is still -1, but &
            // 0x0F gives 15, which selects "F".
            buf[j++] = HEX_DIGITS[(digest[i] >> 4) & 0x0F];
            buf[j++] = HEX_DIGITS[digest[i] & 0x0F];
        }
        return new String(buf);

    }


    /**
     * Reaches the current Application through reflection on the framework's ActivityThread, so no
     * Context needs to be passed in. Reflection failures are logged and then end in the same
     * NullPointerException as a null result.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(at);
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            return (Application) app;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        throw new NullPointerException("u should init first");
    }

    /**
     * Version name of this app's own package; called once from the field initializer when the
     * singleton is built.
     */
    public static String getAppVersion() {
        return getVersionName(getApplication().getPackageName());
    }

    /**
     * Returns "" for a blank package name or a package that is not found, and null when
     * getPackageInfo returns null.
     */
    public static String getVersionName(String packageName) {
        if (isBlank(packageName)) return "";
        try {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * true for null, "" and strings made only of whitespace, such as "  \t".
     */
    public static boolean isBlank(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * null or empty gives ""; Base64 text the platform decoder cannot parse makes it throw
     * IllegalArgumentException, which the request callbacks catch and report as failure.
     */
    public static String base64Decode(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        byte[] decode = Base64.decode(content, Base64.NO_WRAP);
        return new String(decode, StandardCharsets.UTF_8);
    }

    /**
     * Hashes the string's bytes in the platform default charset and lowercases the hex; "abc"
     * gives "900150983cd24fb0d6963f7d28e17f72". null or empty gives "" without hashing.
     */
    public static String md5HexLower(String originstr) {
        if (originstr == null || originstr.length() == 0) {
            return "";
        }
        String md5str = md5HexUpper(originstr.getBytes());
        return md5str.toLowerCase();
    }

    // 计算摘要并转为大写十六进制字符串
    public static String md5HexUpper(byte[] src) {
        // The digest is hex-encoded with the uppercase table; a null digest becomes "".
        return toHex(md5Digest(src));
    }

    /**
     * Encodes the default-charset bytes on one line with padding, so "hi" becomes "aGk="; empty
     * input gives "" and null throws NullPointerException.
     */
    public static String base64Encode(String content) {
        byte[] src = content.getBytes();
        if (src.length == 0) return "";
        byte[] encode = Base64.encode(src, Base64.NO_WRAP);
        return new String(encode, StandardCharsets.UTF_8);
    }

    // 从response中获取字符串
    public static String getResponseText(Response response){
        // Delegates to readResponseText; every request callback in this class reads its body
        // through here.
        return readResponseText(response);
    }

    /**
     * Delegates to md5Digest2 and returns its 16-byte digest or null.
     */
    public static byte[] md5Digest(byte[] src) {
        return md5Digest2(src);
    }

    /**
     * null or empty input returns null, which toHex turns into "". MD5 is a required MessageDigest
     * algorithm, so the catch is not expected to run.
     */
    public static byte[] md5Digest2(byte[] src) {
        if (src == null) return null;
        if (src.length <= 0) return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(src);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * XORs each content byte with the key byte at the same index modulo the key length: key "ab"
     * and content "ABC" give bytes 0x20, 0x20, 0x22. Empty content returns "" at once; an empty
     * key with non-empty content divides by zero and throws ArithmeticException.
     */
    public static String xorCryptRaw(String key, String content) {
        if (content.length() == 0) return "";
        byte[] contentbyte = content.getBytes();
        byte[] keybyte = key.getBytes();
        byte[] out = new byte[contentbyte.length];
        for (int i = 0; i < contentbyte.length; i++) {
            // The cast keeps the low 8 bits; both byte arrays come from default-charset getBytes,
            // and the result is rebuilt as a String in that same charset.
            out[i] = (byte) (contentbyte[i] ^ keybyte[i % keybyte.length]);
        }
        return new String(out);
    }
}
