/* Stand-in for AppLovin MAX's MaxAdView (not served; an ad network is not rebuilt): an empty banner
 * view that loads only what a test filled in MaxStandIn; a loaded banner counts as seen, so its
 * revenue is paid when it loads. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends FrameLayout implements MaxStandIn.Unit {
    private final String adUnitId;
    private final Map<String, Object> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        MaxStandIn.register(adUnitId, this);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        MaxAd ad = MaxStandIn.load(adUnitId, MaxAdFormat.BANNER, listener);
        if (ad == null) return;
        if (listener != null) listener.onAdLoaded(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
    }

    /**
     * Only a flag: no reload ever follows, unlike MAX, which reloads the banner on a timer.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void destroy() {
        MaxStandIn.unregister(adUnitId, this);
    }

    @Override
    public void onFill() {
        loadAd();
    }
}
