/* Stand-in for AppLovin MAX's MaxAdWaterfallInfo (not served): only the members the project reads. */
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    long getLatencyMillis();
}
