package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle (ByteDance) ad SDK entry: no ads; it only answers the version lookup
 * the console makes.
 */
public class TTAdSdk {
    public static final int INIT_LOCAL_FAIL_CODE = 4000;
    private static final AdManager adManager = new AdManager();

    public static AdManager getAdManager() {
        return adManager;
    }

    public static class AdManager {
        public String getSDKVersion() {
            // A fixed value here; Pangle gives its SDK version.
            return "stand-in";
        }
    }
}
