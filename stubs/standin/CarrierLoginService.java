// Plain stand-in of the carrier one-click login service: it hands out a login token for the
// device's own phone number, "ck." + Base64(phone + ":" + nonce), which the server stand-in reads.
package standin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public final class CarrierLoginService {
    private CarrierLoginService() {
    }

    /**
     * Returns null when the device has no phone number (or it may not be read).
     */
    public static String getLoginToken(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String phone = context.getSystemService(TelephonyManager.class).getLine1Number();
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        String nonce = Long.toHexString(new SecureRandom().nextLong());
        return "ck." + Base64.getEncoder().encodeToString((phone + ":" + nonce).getBytes(StandardCharsets.UTF_8));
    }
}
