/*
 * Wraps one MaxInterstitialAd for a single ad unit. It forwards its events to the given AdListener
 * as Ad values and reports show outcomes through the callback stored by show. After the ad is
 * hidden it reloads at once through handler. After a load or display failure it reloads after an
 * exponential delay. The retry counter lives in the listener object and is reset on every
 * successful load. loadAd starts the first load on networkExecutor.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class AppLovinInterstitial(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : AdProvider(activity, adUnitId, listener) {
    /**
     * The failure callbacks report this fixed descriptor with network "applovinMax", not the
     * mapped name that toAd would give.
     */
    private val ad = Ad(AdType.INTERSTITIAL, "applovinMax", adUnitId)
    private val interstitial: MaxInterstitialAd = MaxInterstitialAd(adUnitId, activity)

    init {
        // Revenue events become onAdRevenue calls with a USD amount attached.
        interstitial.setRevenueListener { reportRevenue(it) }
        interstitial.setListener(object : MaxAdListener {
            // The counter starts at retryLimit, not zero, so even the first retry waits
            // 2^min(cacheLimit, retryLimit) seconds.
            private var retryCount = retryLimit

            override fun onAdLoaded(maxAd: MaxAd) {
                retryCount = retryLimit
                listener.onAdLoaded(maxAd.toAd())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                // The reload is posted rather than run inline, so the closed event and the
                // COMPLETE result are delivered first.
                handler.post {
                    loadAdAfterHide(interstitial)
                }
                listener.onAdClosed(maxAd.toAd())
                notifyResult(AdResult.COMPLETE)
            }

            override fun onAdClicked(maxAd: MaxAd) = listener.onAdClicked(maxAd.toAd())
            override fun onAdDisplayed(maxAd: MaxAd) = listener.onAdShown(maxAd.toAd())

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                scheduleRetry(error)
                listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                // Reports FAIL to the show callback, then clears it so it is not invoked later.
                notifyResult(AdResult.FAIL)
                setCallback(null)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                scheduleRetry(error)
                listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
            }

            // Exponential back-off, capped by cacheLimit.
            private fun scheduleRetry(error: MaxError) {
                // Example: retryCount 3 and cacheLimit 5 give 2^3 = 8 s = 8000 ms, doubled to
                // 16000 ms for code -2051, and retryCount becomes 4. Once retryCount passes
                // cacheLimit the exponent stays at cacheLimit.
                val delayMillis = TimeUnit.SECONDS.toMillis(2.0
                    .pow(Math.min(cacheLimit, retryCount++)).toLong()
                ) * getRetryMultiplier(error)
                handler.postDelayed({ loadAdAfterDelay(interstitial) }, delayMillis)
            }

            private fun loadAdAfterHide(interstitialAd: MaxInterstitialAd) {
                interstitialAd.loadAd()
            }


            private fun loadAdAfterDelay(interstitialAd: MaxInterstitialAd) {
                interstitialAd.loadAd()
            }
        })
    }

    fun isReady(): Boolean = interstitial.isReady

    fun loadAd() {
        networkExecutor.execute {
            loadAdInBackground()
        }
    }

    /**
     * If no ad is ready, the callback gets FAIL at once and is never stored. Otherwise it is
     * stored before showAd so the display events can report to it.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isReady()) {
            setCallback(callback)
            interstitial.showAd()
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    private fun loadAdInBackground() {
        interstitial.loadAd()
    }

    private fun reportRevenue(maxAd: MaxAd) {
        // The Ad sent here is a copy of toAd's result with the revenue attached.
        val revenue = AdRevenue(maxAd.revenue, "USD")
        listener.onAdRevenue(maxAd.toAd().copy(revenue = revenue))
    }
}
