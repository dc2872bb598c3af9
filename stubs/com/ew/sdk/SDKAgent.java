package com.ew.sdk;

import android.app.Activity;

/**
 * Stand-in for the ew ad SDK's agent (not served): it has no ads, so banners never show and the
 * listener it is given is never called; the lifecycle calls do nothing.
 */
public class SDKAgent {
    private static AdListener adListener;

    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void showBanner(Activity activity, int gravity) {
    }

    public static void hideBanner(Activity activity) {
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
