package com.ixtafen.lib.config.abtest.config;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The online "ABTest" config: how many tests a user may join, the events that get AB suffixes,
 * the fixed values and the tests.
 */
public class ABTestConfig {
    public int maxABSize = 1;
    /**
     * May be null when the config leaves it out.
     */
    @Nullable
    public List<String> listenEvent = new ArrayList<>();
    public Map<String, ABFixed> fixed = new HashMap<>();
    public List<ABConfig> abList = new ArrayList<>();

    @Nullable
    public ABConfig findTest(@Nullable String name) {
        // Null entries and unnamed tests are skipped. The first exact name match wins, and a null
        // name never matches.
        for (ABConfig config : abList) {
            if (config != null && config.name != null && config.name.equals(name)) {
                return config;
            }
        }
        return null;
    }

    @Nullable
    public ABFixed getFixed(String name) {
        // Null when no fixed values exist under this name.
        return fixed.get(name);
    }
}
