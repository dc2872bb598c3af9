/* Stand-in helper (no such class in AppLovin MAX, which is not served and not rebuilt): the ads the
 * network has to give, per ad unit. Nothing fills a unit by itself; only a test's own fill call
 * does, and then the unit's ad object (rewarded, interstitial or banner view) loads that ad. */
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public final class MaxStandIn {
    /** An ad object that loads when its unit is filled. */
    interface Unit {
        void onFill();
    }

    private static final Map<String, String[]> fills = new HashMap<>();
    private static final Map<String, Unit> units = new HashMap<>();

    private MaxStandIn() {
    }

    /** The network has one ad for this unit, from networkName, paying revenue (USD). */
    public static void fill(String adUnitId, String networkName, double revenue) {
        Unit unit;
        synchronized (MaxStandIn.class) {
            fills.put(adUnitId, new String[]{networkName, String.valueOf(revenue)});
            unit = units.get(adUnitId);
        }
        if (unit != null) unit.onFill();
    }

    static synchronized void register(String adUnitId, Unit unit) {
        units.put(adUnitId, unit);
    }

    static synchronized void unregister(String adUnitId, Unit unit) {
        units.remove(adUnitId, unit);
    }

    /** Takes the unit's ad, or tells the listener there is none (MAX's "no fill", 204). */
    static MaxAd load(String adUnitId, MaxAdFormat format, MaxAdListener listener) {
        long start = System.currentTimeMillis();
        String[] fill;
        synchronized (MaxStandIn.class) {
            fill = fills.remove(adUnitId);
        }
        if (fill == null) {
            if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            return null;
        }
        long latency = System.currentTimeMillis() - start;
        return new LoadedAd(adUnitId, format, fill[0], Double.parseDouble(fill[1]), () -> latency);
    }

    private static final class LoadedAd implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;
        private final String networkName;
        private final double revenue;
        private final MaxAdWaterfallInfo waterfall;

        LoadedAd(String adUnitId, MaxAdFormat format, String networkName, double revenue, MaxAdWaterfallInfo waterfall) {
            this.adUnitId = adUnitId;
            this.format = format;
            this.networkName = networkName;
            this.revenue = revenue;
            this.waterfall = waterfall;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getNetworkName() {
            return networkName;
        }

        @Override
        public double getRevenue() {
            return revenue;
        }

        @Override
        public String getPlacement() {
            // Always null here; MAX gives the placement passed when the ad was shown.
            return null;
        }

        @Override
        public MaxAdWaterfallInfo getWaterfall() {
            return waterfall;
        }
    }
}
