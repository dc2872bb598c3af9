package com.yifants.sdk;

/**
 * Stand-in for the Yifants (Qixun) SDK agent (not served): it has no online parameters, so every
 * lookup answers null and the caller's default applies.
 */
public class SDKAgent {
    public static String getOnlineParam(String key) {
        return null;
    }
}
