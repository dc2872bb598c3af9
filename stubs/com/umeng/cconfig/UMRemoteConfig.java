package com.umeng.cconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Umeng online config (not served): answers from the defaults it was given. No
 * network.
 */
public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private RemoteConfigSettings settings;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) instance = new UMRemoteConfig();
        return instance;
    }

    public synchronized void setConfigSettings(RemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized void setDefaults(Map<String, String> defaults) {
        values.putAll(defaults);
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }
}
