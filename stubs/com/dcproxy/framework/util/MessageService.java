// Plain stand-in of the host framework's MessageService: the framework's message connection after login; here it only logs.
package com.dcproxy.framework.util;

import android.content.Context;

public class MessageService {
    public static void getConnet(Context context) {
        DcLogUtil.d("MessageService", "connect for " + context);
    }
}
