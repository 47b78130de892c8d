/*
 * Returns a device id that is created on the first call and then stored in preferences.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

    /**
     * 设备号：首次生成后保存，同一安装内不变
     */
    public static String get7477DeviceId(Context context) {
        String deviceId = SPUtil.get(context, "h5sdk_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            // A random UUID without its four dashes gives 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            SPUtil.save(context, "h5sdk_device_id", deviceId);
        }
        return deviceId;
    }
}
