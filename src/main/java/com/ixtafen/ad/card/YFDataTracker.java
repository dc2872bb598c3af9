package com.ixtafen.ad.card;

import java.util.Map;

/**
 * The ad card's events go to YF through the SDK's own tracker, which the SDK has already started.
 */
class YFDataTracker {
    static void init() {
    }

    static void logEvent(String eventName, Map<String, Object> params) {
        // The event name and params pass unchanged to the SDK's tracker.
        analytics.YFDataTracker.trackEvent(eventName, params);
    }
}
