/*
 * Builds requests against the configured base URL, runs each on a shared cached thread pool, and
 * delivers the result to a callback on the main thread. Most calls merge common fields (appid,
 * channel, token, uid, an optional device_id and a seconds timestamp) with the caller's params,
 * URL-encode them, and send them as a GET query or a POST form. doGetWithoutCommonPar sends the
 * caller's params alone, and getImageBitmap uses the same threading to fetch an image from a full
 * URL.
 */
package com.lanrenia.welfareh5sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.lanrenia.welfareh5sdk.data.SDKConfig;
import com.lanrenia.welfareh5sdk.helper.CacheHelper;
import com.lanrenia.welfareh5sdk.utils.DeviceUtil;
import com.lanrenia.welfareh5sdk.utils.HttpUtil;
import com.lanrenia.welfareh5sdk.utils.LogUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求在后台线程执行，结果回到主线程；地址为 SDKConfig 的 base_url 加 APIs 中的路径
 */
public class HttpController {
    /**
     * Cached pool: idle threads are reused and new ones are created as needed, so concurrent
     * requests don't queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void doGet(Context context, String path, HttpUtil.HttpCallback<String> callback) {
        doGet(context, path, new HashMap<>(), callback);
    }

    public static void doGet(Context context, String path, Map<String, String> params, HttpUtil.HttpCallback<String> callback) {
        get(path, withCommon(context, params, true), callback);
    }

    public static void doPost(Context context, String path, Map<String, String> params, HttpUtil.HttpCallback<String> callback) {
        String url = url(path);
        // URL and form are built here on the caller's thread, so the token and time are those at
        // call time, not when the worker runs.
        String form = encode(withCommon(context, params, true));
        run(() -> HttpUtil.post(url, form), callback);
    }

    public static void doGetWithoutDeviceId(Context context, String path, HttpUtil.HttpCallback<String> callback) {
        doGetWithoutDeviceId(context, path, new HashMap<>(), callback);
    }

    /**
     * Same as doGet except that device_id is left out.
     */
    public static void doGetWithoutDeviceId(Context context, String path, Map<String, String> params, HttpUtil.HttpCallback<String> callback) {
        get(path, withCommon(context, params, false), callback);
    }

    public static void doGetWithoutCommonPar(Context context, String path, Map<String, String> params, HttpUtil.HttpCallback<String> callback) {
        get(path, params, callback);
    }

    private static void get(String path, Map<String, String> params, HttpUtil.HttpCallback<String> callback) {
        // With no params the URL still ends with "?".
        String url = url(path) + "?" + encode(params);
        run(() -> HttpUtil.get(url), callback);
    }

    /**
     * The url is used as given, without the base URL. Any failure is logged and yields null, and
     * BitmapFactory also returns null for undecodable data, so the callback must handle null.
     */
    public static void getImageBitmap(String url, HttpUtil.HttpCallback<Bitmap> callback) {
        run(() -> {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.e("HttpController", url + " : " + e);
                return null;
            }
        }, callback);
    }

    private interface Request<T> {
        T execute();
    }

    private static <T> void run(Request<T> request, HttpUtil.HttpCallback<T> callback) {
        // The Handler targets the main looper, so callbacks run on the UI thread whichever thread
        // called run.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            T result = request.execute();
            main.post(() -> callback.onResult(result));
        });
    }

    private static String url(String path) {
        return SDKConfig.getConfig().getBaseUrl() + path;
    }

    private static Map<String, String> withCommon(Context context, Map<String, String> params, boolean withDeviceId) {
        Map<String, String> all = new HashMap<>();
        all.put("appid", SDKConfig.getConfig().getAppId());
        all.put("channel", SDKConfig.getConfig().getChannel());
        all.put("token", CacheHelper.getCache().getToken(context));
        all.put("uid", CacheHelper.getCache().getUid());
        if (withDeviceId) {
            all.put("device_id", DeviceUtil.get7477DeviceId(context));
        }
        // Seconds, not milliseconds: 1234567890123 ms becomes "1234567890".
        all.put("time", "" + System.currentTimeMillis() / 1000L);
        // Caller params go in last, so a caller key that matches a common field wins; passing
        // "uid" replaces the cached uid.
        all.putAll(params);
        return all;
    }

    /**
     * 空值按 "null" 发送，与签名时的拼接一致
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow HashMap order, so their order in the output is unspecified; for example
            // {a="x y"} encodes to "a=x+y".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
