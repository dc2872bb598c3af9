/* Stand-in for the ad-core library's IxtafenAdConfig (the maker's remote ad config; not in the
 * project and not rebuilt): it has no remote URL to give, so callers fall back to their assets. */
package com.ixtafen.ad.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixtafen.ad.core.info.ValueInfo;

public class IxtafenAdConfig {
    private static boolean test;
    private static boolean debug;

    public interface UrlCallback {
        void onValueLoaded(@Nullable ValueInfo valueInfo);
    }

    public static void init(Context context) {
    }

    public static void getUrl(String key, UrlCallback callback) {
        callback.onValueLoaded(null);
    }

    public static void setTest(boolean isTest) {
        test = isTest;
    }

    public static boolean isTest() {
        return test;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
