/*
 * Wraps another AdListener and adds each revenue amount to a running total kept in
 * SharedPreferences under prefKey. Once the total exceeds threshold, it logs eventKey to Firebase
 * Analytics with that total and starts again from zero.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseRevenueListener(adListener: AdListener, context: Context, firebaseTracker: FirebaseAnalytics, private val prefKey: String, private val eventKey: String, private val threshold: Float) : WrapAdListener(adListener) {

    private val analytics: FirebaseAnalytics = firebaseTracker
    private val prefs: SharedPreferences = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = prefs.edit()

    private var accumulated: Float = prefs.getFloat(prefKey, 0f)

    private fun accumulateRevenue(revenue: AdRevenue){
        accumulated += revenue.value.toFloat()
        // The test is strictly greater than. With a threshold of 0.1, totals of 0.08 and then 0.11
        // log one event with value 0.11 and reset the total to 0.
        if (accumulated > threshold){
            logInfo("taichi event:$eventKey value:$accumulated")
            val bundle = Bundle()
            bundle.putDouble("value", accumulated.toDouble())
            bundle.putString("currency", revenue.currencyCode)
            analytics.logEvent(eventKey, bundle)
            accumulated = 0f
        }
        // The total is saved after every revenue so it survives restarts. apply writes it
        // asynchronously.
        editor?.putFloat(prefKey, accumulated)
        editor?.apply()
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        ad.revenue?.let(::accumulateRevenue)
    }

}
