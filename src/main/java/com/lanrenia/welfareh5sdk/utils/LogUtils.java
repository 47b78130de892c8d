/*
 * Writes error and info logs, under one shared tag unless a tag is given. String.valueOf logs a
 * null message as the text null.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "WelfareH5SDK";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
