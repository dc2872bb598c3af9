/* Stand-in for AppLovin MAX's full-screen ads (not served; an ad network is not rebuilt): what its
 * interstitial and rewarded stand-ins share. An ad unit loads only what a test filled in MaxStandIn,
 * and showing it runs the listeners as MAX does: displayed, revenue, the format's own calls, hidden. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd<L extends MaxAdListener> implements MaxStandIn.Unit {
    private final String adUnitId;
    private final MaxAdFormat format;
    L listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
        MaxStandIn.register(adUnitId, this);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        if (loaded != null) return;
        loaded = MaxStandIn.load(adUnitId, format, listener);
        if (loaded != null && listener != null) listener.onAdLoaded(loaded);
    }

    /**
     * Every callback runs before this returns; MAX delivers them later, as the ad plays and
     * closes.
     */
    public void showAd() {
        MaxAd ad = loaded;
        if (ad == null) return;
        loaded = null;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        onShown(ad);
        listener.onAdHidden(ad);
    }

    /** The format's own calls between the revenue and the close. */
    void onShown(MaxAd ad) {
    }

    @Override
    public void onFill() {
        loadAd();
    }
}
