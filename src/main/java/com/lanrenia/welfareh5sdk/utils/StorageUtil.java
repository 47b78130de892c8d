/*
 * Writes a bitmap as a PNG into the app-specific external Pictures directory and reports success
 * as a boolean.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtil {

    /**
     * 存为应用图片目录下的 PNG；目录不可用或写入失败时返回 false
     */
    public static boolean saveImage2AppPictures(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            return false;
        }
        // The millisecond timestamp gives saves made at least a millisecond apart different file
        // names.
        File file = new File(dir, "sdk7477_account_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect. compress returns false if
            // encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }
}
