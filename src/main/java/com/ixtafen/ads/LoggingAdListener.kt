/*
 * Extends WrapAdListener so every ad event is first handled by the superclass and then logged.
 * Each message starts with the ad type string, lowercased with Locale.ROOT, followed by the event
 * name. Load and show failures go to logError with the exception message. All other events go to
 * logInfo. The class is open, so subclasses can override single events, and should call super to
 * keep both the wrapped handling and the log line.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import java.util.Locale

open class LoggingAdListener(adListener: AdListener) : WrapAdListener(adListener) {
    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        // Locale.ROOT keeps the lowercased type the same on every device locale.
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logInfo("$adType onAdClicked")
    }

    override fun onAdClosed(ad: Ad) {
        super.onAdClosed(ad)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logInfo("$adType onAdClosed")
    }

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logInfo("$adType onAdLoaded")
    }

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logInfo("$adType onAdShown")
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        // Only the exception message is logged, so a null message appears as "null".
        logError("$adType onAdFailedToLoad msg:${e.message}")
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logError("$adType onAdFailedToShow msg:${e.message}")
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logInfo("$adType onAdRevenue")
    }

    override fun onAdRewarded(ad: Ad) {
        super.onAdRewarded(ad)
        val adType = ad.type.toString().lowercase(Locale.ROOT)
        logInfo("$adType onAdRewarded")
    }
}
