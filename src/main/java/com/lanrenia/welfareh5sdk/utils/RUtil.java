/*
 * Each public method fixes the resource type and delegates to get. get reads the static int field
 * of that name from the nested R class, for example R$layout.
 */
package com.lanrenia.welfareh5sdk.utils;

/**
 * 按名字取资源 id（com.lanrenia.welfareh5sdk.R 的内部类）
 */
public class RUtil {

    public static int id(String name) {
        return get("id", name);
    }

    public static int string(String name) {
        return get("string", name);
    }

    public static int color(String name) {
        return get("color", name);
    }

    public static int drawable(String name) {
        return get("drawable", name);
    }

    public static int layout(String name) {
        return get("layout", name);
    }

    public static int style(String name) {
        return get("style", name);
    }

    private static int get(String type, String name) {
        try {
            return Class.forName("com.lanrenia.welfareh5sdk.R$" + type).getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            // A missing class or field becomes an IllegalArgumentException that names the type and
            // name, for example layout/sdk7477_dialog_message.
            throw new IllegalArgumentException("no resource " + type + "/" + name, e);
        }
    }
}
