/*
 * Saves one account and password to a JSON file in the app's internal files directory and copies
 * them back into preferences. saveAccount overwrites the whole file with a single-line object. If
 * the file exists, readAccount parses its first line and stores account and pwd under SP_ACCOUNT
 * and SP_PWD.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 把注册/登录的账号记在应用存储的文件里，读回到 SP_ACCOUNT / SP_PWD
 */
public class RemeberAccountUtil {
    private static final String FILE_NAME = "sdk7477_account.json";

    public static void saveAccount(Context context, String account, String pwd) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            out.write(new JSONObject().put("account", account).put("pwd", pwd).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            // Failures are only logged, and the caller is not told that the save failed.
            LogUtils.e(e.getMessage());
        }
    }

    public static void readAccount(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            JSONObject json = new JSONObject(reader.readLine());
            SPUtil.save(context, "SP_ACCOUNT", json.optString("account"));
            // optString yields an empty string for a missing field, so a file without pwd stores
            // an empty SP_PWD.
            SPUtil.save(context, "SP_PWD", json.optString("pwd"));
        } catch (JSONException | IOException e) {
            LogUtils.e(e.getMessage());
        }
    }
}
