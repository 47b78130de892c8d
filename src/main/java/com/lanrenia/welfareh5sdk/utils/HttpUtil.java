/*
 * Performs blocking HTTP requests and returns the response body decoded as a UTF-8 string. Both
 * get and post go through request. There a null form means a plain GET, and any non-null form,
 * even an empty one, turns the call into a form-encoded POST.
 */
package com.lanrenia.welfareh5sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 基于 HttpURLConnection 的同步请求，网络错误时返回 null
 */
public class HttpUtil {

    public interface HttpCallback<T> {
        void onResult(T result);
    }

    public static String get(String url) {
        return request(url, null);
    }

    /**
     * 以表单形式提交 form（已编码的 k=v&k=v）
     */
    public static String post(String url, String form) {
        return request(url, form);
    }

    private static String request(String url, String form) {
        HttpURLConnection connection = null;
        try {
            // This must run off the main thread. Android throws NetworkOnMainThreadException
            // there, which is not an IOException and so is not caught below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws IOException here for 4xx and 5xx status codes. Those
            // responses therefore come back as null, the same as timeouts and connection errors.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            LogUtils.e("HttpUtil", url + " : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
