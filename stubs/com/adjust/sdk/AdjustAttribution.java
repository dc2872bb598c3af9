package com.adjust.sdk;

/**
 * Replacement for an Adjust attribution (not served).
 */
public class AdjustAttribution {
    public String trackerName;
    public String adid;
    public String creative;
}
