// Plain stand-in of the host framework's DcHttp: a form-encoded POST off the main thread, its answer reported on the main thread.
package com.dcproxy.framework.funHttp.httputil;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DcHttp {
    private final String url;
    private Map<String, String> params = new HashMap<>();

    private DcHttp(String url) {
        this.url = url;
    }

    public static DcHttp url(String url) {
        return new DcHttp(url);
    }

    public DcHttp param(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public void post(final BaseJsonResponse response) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer;
            try {
                answer = new JSONObject(send());
            } catch (IOException | JSONException e) {
                answer = new JSONObject();
                try {
                    answer.put("code", -1).put("msg", "网络异常：" + e.getMessage());
                } catch (JSONException ignored) {
                }
            }
            final JSONObject json = answer;
            main.post(() -> report(json, response));
        }).start();
    }

    private String send() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static void report(JSONObject json, BaseJsonResponse response) {
        if (json.optInt("code") == 1) {
            Object data = json.opt("data");
            if (data instanceof JSONArray) {
                response.onSuccess((JSONArray) data);
            } else {
                response.onSuccess(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
            }
        } else {
            response.onFail(json);
        }
        String msg = json.optString("msg");
        if (!msg.isEmpty()) {
            response.onMessage(msg);
        }
        response.onComplete();
    }
}
