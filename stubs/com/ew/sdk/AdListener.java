package com.ew.sdk;

import com.ew.sdk.ads.model.AdBase;

/**
 * Stand-in for the ew ad SDK's ad listener (not served): the ad events, all empty by default.
 */
public abstract class AdListener {
    public void onRewarded(AdBase ad) {
    }

    public void onAdLoadSucceeded(AdBase ad) {
    }

    public void onAdNoFound(AdBase ad) {
    }

    public void onAdError(AdBase ad, String message, Exception e) {
    }
}
