/* Stand-in for the native-ad SDK's NativeAdConfig (not served): keeps the values set on it. */
package com.ixtafen.nativead;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class NativeAdConfig {
    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void setValue(String key, String value) {
        values.put(key, value);
    }

    @Nullable
    public static synchronized String getValue(String key) {
        return values.get(key);
    }
}
