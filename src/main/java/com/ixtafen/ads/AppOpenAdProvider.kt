/*
 * Loads and shows a single app-open ad through the Google Mobile Ads SDK and reports each step to
 * the listener under a fixed splash Ad descriptor. loadAd fills appOpenAd and stamps loadTime.
 * show hands the ad to showAd on the UI thread, and a dismissal or a show failure clears the ad
 * and starts the next load. The loading flag keeps loads from overlapping, the showing flag
 * refuses a second show while one is on screen, and an ad held for four hours or more counts as
 * unavailable.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdProvider(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : AdProvider(activity, adUnitId, listener) {

    private val ad = Ad(AdType.SPLASH, "admob", adUnitId)

    private var appOpenAd: AppOpenAd? = null
    private var loading = false
    private var showing = false
    private var loadTime: Long = 0

    /**
     * The callback only says whether a show was started. COMPLETE is sent before showAd runs, so a
     * later show failure reaches the listener, not this callback.
     */
    override fun show(callback: ((AdResult) -> Unit)?) {
        if (showing) {
            callback?.invoke(AdResult.FAIL)
            return
        }
        if (!isAdAvailable()) {
            loadAd()
            callback?.invoke(AdResult.FAIL)
            return
        }
        callback?.invoke(AdResult.COMPLETE)
        activity.runOnUiThread { showAd() }
    }

    private fun showAd() {
        val callback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                setShowing(false)
                loadAd()
                listener.onAdClosed(ad)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                setShowing(false)
                loadAd()
                listener.onAdFailedToShow(ad, Exception("code:${adError.code} msg:${adError.message}"))
            }

            override fun onAdShowedFullScreenContent() {
                listener.onAdShown(ad)
            }
        }
        appOpenAd!!.fullScreenContentCallback = callback
        // This is set before show so that an overlapping call is refused. The dismiss and failure
        // callbacks reset it.
        showing = true
        appOpenAd!!.show(activity)
    }

    private fun showIfReady() {
        if (isReady()) {
            show()
        }
    }

    fun loadAd() {
        // Returns early while a request is in flight or an unexpired ad is held, so at most one
        // load runs at a time.
        if (loading || isAdAvailable()) return
        loading = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            activity,
            ad.adUnitId,
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loading = false
                    listener.onAdFailedToLoad(ad, Exception("code:${loadAdError.code} msg:${loadAdError.message}"))
                }

                override fun onAdLoaded(openAd: AppOpenAd) {
                    appOpenAd = openAd
                    loading = false
                    loadTime = Date().time
                    listener.onAdLoaded(ad)
                }
            })
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && isWithinHours(4)
    }

    private fun isWithinHours(numHours: Long): Boolean {
        // For example, with numHours 4 the limit is 14,400,000 ms, so an ad loaded five hours ago
        // fails the check.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    fun isReady(): Boolean {
        return isAdAvailable()
    }

    fun setShowing(showing: Boolean) {
        this.showing = showing
    }

    /**
     * After the delay the check runs on the main looper and shows the ad only if an unexpired one
     * is held at that moment.
     */
    fun scheduleShowCheck(delayMillis: Long) {
        handler.postDelayed({
            showIfReady()
        }, delayMillis)
    }

}
