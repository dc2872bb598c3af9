/*
 * Wraps another ad listener and reports each revenue event to Adjust as AppLovin MAX ad revenue in
 * USD, with network, ad unit and placement, after first passing the event to the wrapped listener.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

class AdjustRevenueListener(adListener: AdListener) : WrapAdListener(adListener) {

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val rawAd = ad.rawInfo as MaxAd
        // Events with no revenue still reach the wrapped listener through the super call, but
        // nothing is sent to Adjust.
        val revenue = ad.revenue ?: return
        val adjustAdRevenue = AdjustAdRevenue("applovin_max_sdk").apply {
            setRevenue(revenue.value, "USD")
            setAdRevenueNetwork(rawAd.networkName)
            setAdRevenueUnit(rawAd.adUnitId)
            setAdRevenuePlacement(rawAd.placement)
        }
        Adjust.trackAdRevenue(adjustAdRevenue)
    }
}
