/* Stand-in for Amazon Publisher Services' AdRegistration (not served; an ad network is not
 * rebuilt): keeps the settings it is given. */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static String appKey;
    private static boolean testing;
    private static boolean logging;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    /**
     * Each call makes a new object and drops the context; Amazon's getInstance sets up one shared
     * registration.
     */
    public static AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        return new AdRegistration();
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
