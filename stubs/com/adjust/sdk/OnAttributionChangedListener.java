package com.adjust.sdk;

/**
 * Replacement for the Adjust attribution listener (not served).
 */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
