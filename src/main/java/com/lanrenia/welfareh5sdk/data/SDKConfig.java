/*
 * A lazily created singleton holding four values read from the sdk_config.json asset. load fills
 * them once, and the getters return them, null until a load succeeds.
 */
package com.lanrenia.welfareh5sdk.data;

import android.content.Context;

import com.lanrenia.welfareh5sdk.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * SDK 配置，读取 assets/sdk_config.json：app id、tg key、渠道号、服务器地址
 */
public class SDKConfig {
    private static SDKConfig instance;
    private String appId;
    private String tgKey;
    private String channel;
    private String baseUrl;

    public static SDKConfig getConfig() {
        if (null == instance) {
            instance = new SDKConfig();
        }
        return instance;
    }

    public void load(Context context) {
        // base_url is assigned last, so it is set only when every key was read. A failed load
        // leaves it null, and the next call tries again.
        if (baseUrl != null) {
            return;
        }
        // Try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open("sdk_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1 KB chunks until read returns -1, so a file of any size ends up whole in
            // out.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 before JSON parsing.
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // getString throws on a missing key; that lands in the catch and is only logged, so
            // init goes on.
            appId = json.getString("app_id");
            tgKey = json.getString("tg_key");
            channel = json.getString("channel");
            baseUrl = json.getString("base_url");
        } catch (Exception e) {
            LogUtils.e("SDKConfig", "读取 sdk_config.json 失败: " + e.getMessage());
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getTgKey() {
        return tgKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
