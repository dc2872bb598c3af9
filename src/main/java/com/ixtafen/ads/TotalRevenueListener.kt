package com.ixtafen.ads

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

/**
 * Passes revenue on down the chain, then adds it to the running total of this process, which
 * Firebase keeps as the user property total_ads_revenue.
 */
class TotalRevenueListener(adListener: AdListener, private val analytics: FirebaseAnalytics) : WrapAdListener(adListener) {
    private var total = 0.0

    override fun onAdRevenue(ad: Ad) {
        // The wrapped listener is always called first, even when the ad has no revenue.
        super.onAdRevenue(ad)
        val revenue = ad.revenue ?: return
        // The sum is kept in memory only and starts at 0 in each process: 0.5 then 0.25 sends
        // "0.75".
        total += revenue.value
        analytics.setUserProperty("total_ads_revenue", total.toString())
    }
}
