/* Stand-in for AppLovin MAX's MaxInterstitialAd (not served; an ad network is not rebuilt): it
 * loads only what a test filled in MaxStandIn, and showing it runs the listeners as MAX does:
 * displayed, revenue, hidden. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd<MaxAdListener> {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
