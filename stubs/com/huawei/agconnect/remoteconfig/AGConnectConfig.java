package com.huawei.agconnect.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Huawei AppGallery Connect remote config (not served): answers from the defaults
 * it was given. No network.
 */
public class AGConnectConfig {
    private static AGConnectConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized AGConnectConfig getInstance() {
        if (instance == null) instance = new AGConnectConfig();
        return instance;
    }

    public synchronized void applyDefault(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * "" for an unknown key.
     */
    public synchronized String getValueAsString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
