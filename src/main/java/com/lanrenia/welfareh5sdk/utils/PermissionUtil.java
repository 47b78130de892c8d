/*
 * Requests runtime permissions and reports the result to a PermissionCallback. When nothing is
 * missing, request reports the grant through a callback posted to the main thread. Otherwise it
 * stores the callback and the permanent-denial message in static fields, shows the prompt message
 * and asks the system. onRequestPermissionsResult later takes the stored callback, clears it, and
 * reports the outcome as granted, permanently denied or rejected. Only one request can be pending,
 * because a second request overwrites the stored callback.
 */
package com.lanrenia.welfareh5sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrenia.welfareh5sdk.utils.permission.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请权限：message 在申请时提示，trueMessage 在被永久拒绝时提示。
 * 结果由发起申请的 Activity 交回 onRequestPermissionsResult（BaseFragmentActivity 已转交）。
 */
public class PermissionUtil {
    private static final int REQUEST_CODE = 7477;
    private static PermissionCallback pendingCallback;
    private static String pendingTrueMessage;

    public static void request(Context context, String[] permissions, String message, String trueMessage, PermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // 已有权限时同样在页面建好之后回调，与申请后的回调一致
            new Handler(Looper.getMainLooper()).post(callback::onPermissionGranted);
            return;
        }
        pendingCallback = callback;
        pendingTrueMessage = trueMessage;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // context must be an Activity here, or the cast fails. The same request code is checked
        // when the result comes back.
        ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        // The callback is cleared before it runs, so a repeated or late result with the same code
        // is ignored.
        pendingCallback = null;
        List<String> denied = new ArrayList<>();
        boolean perpetual = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // perpetual stays true only if no denied permission still offers a rationale. For
                // example, with two permissions denied, if one still offers a rationale, perpetual
                // turns false and the callback receives onPermissonReject.
                perpetual &= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
        } else if (perpetual) {
            Toast.makeText(activity, pendingTrueMessage, Toast.LENGTH_LONG).show();
            callback.shouldShowRational(denied.toArray(new String[0]), true);
        } else {
            callback.onPermissonReject(denied.toArray(new String[0]));
        }
    }
}
