/*
 * Wraps one private SharedPreferences file. save picks the typed put from the value's runtime
 * class and applies the change asynchronously. Any other type, such as Double, is stored as its
 * string form. get reads the raw stored value and returns the default only when the key is absent.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String NAME = "welfare_h5_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value stores null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * The stored value, or def when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T def) {
        Object value = sp(context).getAll().get(key);
        // The cast is unchecked, so callers must ask with the same type that was saved. A mismatch
        // fails with ClassCastException where the result is used.
        return value == null ? def : (T) value;
    }

    public static String get(Context context, String key) {
        return get(context, key, "");
    }
}
