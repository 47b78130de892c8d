// Plain stand-in of the host framework's DcInit: starts the channel plug-in's init.
package com.dcproxy.framework;

import com.prilelor.S7477.ProxyPluginSDK;

public class DcInit {
    private static DcInit instance;

    public static DcInit getInstance() {
        if (instance == null) {
            instance = new DcInit();
        }
        return instance;
    }

    public void beginInit() {
        ProxyPluginSDK.getInstance().initChannelSDK();
    }
}
