/* Stand-in for AppLovin MAX's MaxAd (not served): only the members the project reads. */
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    double getRevenue();

    String getPlacement();

    MaxAdWaterfallInfo getWaterfall();
}
