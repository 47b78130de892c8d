/*
 * Keeps a most-recent-first list of logged-in accounts in SPUtil preferences, plus one password
 * per account. The list is stored under one key as a JSON array string. readList parses it, and
 * putFirst and remove rewrite it whole. SavePhoneAccountUtil reuses these three helpers with its
 * own key. saveAccountInfo also records the latest account, the latest password and a registered
 * flag.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 登录过的账号及其密码，最近的在前
 */
public class AutoLoginUtil {
    private static final String KEY = "HISTORY_ACCOUNT_LIST";
    private static final String PWD_PREFIX = "HISTORY_ACCOUNT_PWD_";

    public static void saveAccountInfo(Context context, String account, String pwd) {
        putFirst(context, KEY, account);
        SPUtil.save(context, PWD_PREFIX + account, pwd);
        SPUtil.save(context, "LAST_LOGIN_ACCOUNT", account);
        SPUtil.save(context, "LAST_LOGIN_PWD", pwd);
        SPUtil.save(context, "IS_ALREADY_REGISTER", true);
    }

    public static ArrayList<String> getHistoryList(Context context) {
        return readList(context, KEY);
    }

    public static String getLastLoginPwd(Context context, String account) {
        return SPUtil.get(context, PWD_PREFIX + account, "");
    }

    public static void removeAccount(Context context, String account) {
        remove(context, KEY, account);
        // Saving null drops the password key, so getLastLoginPwd then returns its empty default.
        SPUtil.save(context, PWD_PREFIX + account, null);
    }

    static ArrayList<String> readList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(SPUtil.get(context, key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Malformed JSON is logged, and the items read before the failure are returned,
            // usually none.
            LogUtils.e(e.getMessage());
        }
        return list;
    }

    static void putFirst(Context context, String key, String item) {
        ArrayList<String> list = readList(context, key);
        // Removing the item first keeps each entry once: with [b, a], putFirst a gives [a, b]
        // rather than [a, b, a].
        list.remove(item);
        list.add(0, item);
        SPUtil.save(context, key, new JSONArray(list).toString());
    }

    static void remove(Context context, String key, String item) {
        ArrayList<String> list = readList(context, key);
        list.remove(item);
        SPUtil.save(context, key, new JSONArray(list).toString());
    }
}
