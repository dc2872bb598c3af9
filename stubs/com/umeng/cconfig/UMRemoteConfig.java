package com.umeng.cconfig;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Umeng online config (not served): answers from the defaults it was given. No
 * network.
 */
public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) instance = new UMRemoteConfig();
        return instance;
    }

    public synchronized void setDefaults(Map<String, String> defaults) {
        values.putAll(defaults);
    }

    /** Settings only tune fetching, which this replacement does not do. */
    public void setConfigSettings(RemoteConfigSettings settings) {
    }

    /** Nothing is fetched, so the listener is never told of new values. */
    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
    }

    public synchronized String getConfigValue(String key) {
        return values.get(key);
    }
}
