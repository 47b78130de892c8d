// Plain stand-in of the host framework's DcPublicPlugin: reports a channel login to the game.
package com.dcproxy.framework.plugin;

import com.dcproxy.openapi.JyslSDK;

import org.json.JSONObject;

public class DcPublicPlugin {
    /** Result code the game receives for a login. */
    public static final int LOGIN_SUCCESS = 5;
    private static DcPublicPlugin instance;

    public static DcPublicPlugin getInstance() {
        if (instance == null) {
            instance = new DcPublicPlugin();
        }
        return instance;
    }

    public void loginSuccessData(JSONObject data) {
        JyslSDK.getInstance().getResultCallback().onResult(LOGIN_SUCCESS, data);
    }
}
