// Plain stand-in of the host framework's DcLogUtil: writes to the Android log.
package com.dcproxy.framework.util;

import android.util.Log;

public class DcLogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
