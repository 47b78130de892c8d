/*
 * Holds small shared helpers: request signing, input checks, a click throttle, screen and density
 * queries, app exit and launching another app. The only shared state is the click throttle, a
 * static timestamp that every caller of isFastDoubleClick reads and writes. Clicks on different
 * screens therefore throttle each other.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Util {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * 签名：参数名升序，"k=v" 以 "&" 连接，末尾拼上 key，取小写十六进制 MD5
     */
    public static String getSignString(Map<String, String> params, String key) {
        // Sorting the keys makes the signature independent of map order. For example, {b=2, a=1}
        // with key K hashes a=1&b=2K, and an empty map hashes just the key.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String k : keys) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(k).append("=").append(params.get(k));
        }
        builder.append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero of small bytes, so each byte gives two characters
                // and the result is 32 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 账号、密码：6-20位字母或数字
     */
    public static boolean stringFilter(String str) {
        return str != null && str.matches("^[A-Za-z0-9]{6,20}$");
    }

    /**
     * 新登录密码：6-20位字母、数字或下划线
     */
    public static boolean pwdFilter(String str) {
        return str != null && str.matches("^[A-Za-z0-9_]{6,20}$");
    }

    /**
     * 防连点：距上次有效点击不少于 500 ms（或还没有点过）时返回 true，点击可以继续
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        // lastClickTime moves only on accepted clicks. After a click at 1000 ms, a click at 1300
        // is refused, and one at 1600 is accepted because it is still measured from 1000.
        if (lastClickTime != 0 && time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = time;
        return true;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static int Dp2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void exitApp(Context context) {
        // Unwraps wrapper contexts until an Activity appears. Activity is itself a ContextWrapper,
        // so the Activity test must come first, or the loop would unwrap past it.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * 打开微信；未安装时返回 false
     */
    public static boolean openWechat(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
