/*
 * Keeps a most-recent-first, duplicate-free list of phone numbers, using AutoLoginUtil's list
 * helpers under its own preference key and storing no password.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;

import java.util.ArrayList;

/**
 * 登录过的手机号，最近的在前
 */
public class SavePhoneAccountUtil {
    private static final String KEY = "HISTORY_PHONE_LIST";

    public static void savePhoneInfo(Context context, String phone) {
        AutoLoginUtil.putFirst(context, KEY, phone);
    }

    public static ArrayList<String> getHistoryList(Context context) {
        return AutoLoginUtil.readList(context, KEY);
    }

    public static void removeAccount(Context context, String phone) {
        AutoLoginUtil.remove(context, KEY, phone);
    }
}
