/*
 * Only stores what it is given; unlike Umeng's SDK, init starts nothing and ignores deviceType and
 * pushSecret.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Replacement for the Umeng init entry (not served): keeps the key and channel it was given.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean logEnabled;
    private static String appKey;
    private static String channel;
    private static boolean initialized;
    private static boolean policyGranted;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
        initialized = true;
        if (logEnabled) Log.d("UMConfigure", "init " + key + " " + channelName);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static boolean isInit() {
        return initialized;
    }
}
