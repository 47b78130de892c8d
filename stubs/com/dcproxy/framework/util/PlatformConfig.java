// Plain stand-in of the host framework's PlatformConfig: the game's settings (Game_Type, JYSL_GAME_PKG, ...).
package com.dcproxy.framework.util;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static PlatformConfig instance;
    private final Map<String, String> data = new HashMap<>();

    public static PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public String getData(String key, String def) {
        String value = data.get(key);
        return value == null ? def : value;
    }

    public void setData(String key, String value) {
        data.put(key, value);
    }
}
