package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for Firebase Remote Config (not served): answers from the defaults it was given;
 * activating makes the given defaults the active values. No network.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Task<>(true, null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(defaults);
        active.clear();
        active.putAll(defaults);
        return new Task<>(true, changed);
    }

    /** Settings only tune fetching, which this replacement does not do. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true, null);
    }

    /** Nothing is fetched; the values given as defaults are what activation makes active. */
    public Task<Void> fetch() {
        return new Task<>(true, null);
    }

    public Task<Boolean> activate() {
        return fetchAndActivate();
    }

    /** The active value (remote), else the default, else "" (static), as Firebase answers. */
    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        // Once activated, a default reads as VALUE_SOURCE_REMOTE here, while Firebase reports
        // VALUE_SOURCE_DEFAULT for a key that was never fetched.
        if (active.containsKey(key)) return new FirebaseRemoteConfigValue(active.get(key), VALUE_SOURCE_REMOTE);
        if (defaults.containsKey(key)) return new FirebaseRemoteConfigValue(defaults.get(key), VALUE_SOURCE_DEFAULT);
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    /**
     * The active value, else the default, else "" (as Firebase answers an unknown key).
     */
    public synchronized String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
