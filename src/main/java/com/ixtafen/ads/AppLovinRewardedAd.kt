/*
 * Wraps a MAX rewarded ad for one unit id and turns its callbacks into AdListener events and an
 * AdResult for whoever called show. The listener object keeps two pieces of state between
 * callbacks. A rewarded flag links onUserRewarded to the result chosen in onAdHidden. A retries
 * counter sets the reload delay after load or display failures. Every reload goes back through
 * MaxRewardedAd.loadAd, and the public loadAd runs that on networkExecutor.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AppLovinRewardedAd(activity: Activity, adUnitId: String, listener: AdListener) : AdProvider(activity, adUnitId, listener) {
    private val activity: Activity = activity
    private val listener = listener
    private val ad = Ad(AdType.VIDEO, "applovinMax", adUnitId)
    private val rewardedAd: MaxRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity).apply {
        setRevenueListener { trackRevenue(it) }
        setListener(object : MaxRewardedAdListener {
            private var rewarded = false
            // Starts at retryLimit and goes back to it on every successful load. Each failure adds
            // one.
            private var retries = retryLimit

            private fun reloadOnFailedShow(ad: MaxRewardedAd) {
                ad.loadAd()
            }

            private fun reloadOnHidden(ad: MaxRewardedAd) {
                ad.loadAd()
            }

            private fun reloadOnLoadFailed(ad: MaxRewardedAd) {
                ad.loadAd()
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                listener.onAdRewarded(ad.toAd())
                rewarded = true
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                // exponential backoff before reloading
                val mills = TimeUnit.SECONDS.toMillis(2.0.pow(min(cacheLimit, retries++)).toLong()) * getRetryMultiplier(error)
                handler.postDelayed({ reloadOnFailedShow(rewardedAd) }, mills)
                // The class's own Ad is qualified here because the MaxAd parameter named ad
                // shadows it.
                listener.onAdFailedToShow(this@AppLovinRewardedAd.ad, Exception("video errCode:${error.code} msg:${error.message}"))
                notifyResult(AdResult.FAIL)
            }

            override fun onAdHidden(ad: MaxAd) {
                handler.post { reloadOnHidden(rewardedAd) }
                this@AppLovinRewardedAd.listener.onAdClosed(ad.toAd())
                // REWARD is reported only if onUserRewarded came before the hide. Resetting the
                // flag afterwards keeps one show's reward from carrying into the next.
                notifyResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
                rewarded = false
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                val mills = TimeUnit.SECONDS.toMillis(2.0.pow(min(cacheLimit, retries++)).toLong()) * getRetryMultiplier(error)
                handler.postDelayed({ reloadOnLoadFailed(rewardedAd) }, mills)
                // A load failure supplies no MaxAd, so the class's own Ad describes the event.
                listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
            }

            override fun onAdLoaded(ad: MaxAd) {
                // Resetting here makes the next failure start again from the shortest delay.
                retries = retryLimit
                listener.onAdLoaded(ad.toAd())
            }

            override fun onAdClicked(ad: MaxAd) {
                listener.onAdClicked(ad.toAd())
            }

            override fun onAdDisplayed(ad: MaxAd) {
                listener.onAdShown(ad.toAd())
            }

            override fun onRewardedVideoCompleted(ad: MaxAd) {

            }

            override fun onRewardedVideoStarted(ad: MaxAd) {

            }
        })
    }

    /**
     * When the ad is not ready, the callback gets FAIL at once and is not stored for a later
     * result.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isReady()) {
            setCallback(callback)
            rewardedAd.showAd()
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    private fun trackRevenue(ad: MaxAd) {
        val revenue = ad.revenue
        // The MAX revenue value is attached in USD to a copy of the converted Ad before it goes to
        // the listener chain.
        listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(revenue, "USD")))
    }

    private fun reloadAd() {
        rewardedAd.loadAd()
    }

    fun isReady(): Boolean {
        return rewardedAd.isReady
    }

    fun loadAd() {
        networkExecutor.execute {
            reloadAd()
        }
    }
}
