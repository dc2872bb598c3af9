/* Stand-in for AppLovin MAX's MaxInterstitialAd (not served; an ad network is not rebuilt): it
 * loads only what a test filled in MaxStandIn, and showing it runs the listeners as MAX does:
 * displayed, revenue, hidden. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxInterstitialAd implements MaxStandIn.Unit {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        MaxStandIn.register(adUnitId, this);
    }

    public void setListener(MaxAdListener listener) {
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
        loaded = MaxStandIn.load(adUnitId, MaxAdFormat.INTERSTITIAL, listener);
        if (loaded != null && listener != null) listener.onAdLoaded(loaded);
    }

    public void showAd() {
        MaxAd ad = loaded;
        if (ad == null) return;
        loaded = null;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        listener.onAdHidden(ad);
    }

    @Override
    public void onFill() {
        loadAd();
    }
}
