package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the Adjust SDK (not served): keeps the config, events and ad revenue it is
 * given; nothing is sent anywhere, and there is no attribution or device id.
 */
public class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;
    private static final List<AdjustEvent> events = new ArrayList<>();
    private static final List<AdjustAdRevenue> revenues = new ArrayList<>();

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static synchronized void trackAdRevenue(AdjustAdRevenue revenue) {
        revenues.add(revenue);
    }

    public static AdjustInstance getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final AdjustInstance DEFAULT_INSTANCE = new AdjustInstance();

    /** The SDK's instance; it keeps the install referrer it is given. */
    public static class AdjustInstance {
        private String referrer;

        public synchronized void sendReferrer(String referrer, Context context) {
            this.referrer = referrer;
        }
    }

    /**
     * Null even after onCreate, unlike the real SDK, which gives the adid once it has one.
     */
    public static String getAdid() {
        return null;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }
}
