// Plain stand-in of the ad platform the SDK reports its first-time events to: it only logs them.
package standin;

import android.util.Log;

public final class AdPlatform {
    private AdPlatform() {
    }

    public static void onEvent(String event) {
        Log.i("AdPlatform", "event " + event);
    }
}
