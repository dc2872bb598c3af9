/*
 * Shows an AppLovin MAX adaptive banner added to the activity's content view and relays its events
 * and revenue to the listener. In single-activity mode one view is built up front and is only
 * hidden on dismiss. Otherwise dismiss destroys the view, and the next show rebuilds and reloads
 * it. show posts attachView to the UI thread, and setGravity stores a gravity and shows again.
 * loadAd goes through the loader when an Amazon id was given and straight to the view when it was
 * not.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

class BannerAdProvider(
    private val activity: Activity,
    adUnitId: String,
    amazonAdId: String?,
    isTaichi3: Boolean,
    private val listener: AdListener
) : AdProvider(activity, adUnitId, listener) {

    private val singleActivity: Boolean = getConfig("sdkX_single_activity").toBoolean()
    private var loader = amazonAdId?.let { AmazonAdLoader(it, isTaichi3) }
    private val ad: Ad = Ad(AdType.BANNER, "applovinMax", adUnitId)
    // created before gravity is assigned below, so this view starts with gravity 0
    private var adView: MaxAdView? = if (singleActivity) createAdView(currentActivity) else null
    private var gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    private var loaded = false

    /**
     * Must run on the UI thread. A missing view is rebuilt and loaded. The view is added only when
     * it has no parent, so repeat calls just update the gravity, make the view visible and restart
     * auto refresh.
     */
    private fun attachView(gravity: Int, act: Activity) {
        var adView = adView
        if (adView == null) {
            adView = createAdView(currentActivity).also { this.adView = it }
            loadAd()
        }
        val lp = adView.layoutParams as FrameLayout.LayoutParams
        if (adView.parent == null) {
            lp.gravity = gravity
            act.addContentView(adView, lp)
            adView.bringToFront()
            logInfo("banner attach")
        }

        if (lp.gravity != gravity) {
            lp.gravity = gravity
            adView.layoutParams = lp
        }

        adView.visibility = View.VISIBLE
        adView.startAutoRefresh()
    }

    /**
     * Resets loaded, which the listener sets again on the next successful load. The banner height
     * is the adaptive size in dp, converted to pixels.
     */
    private fun createAdView(activity: Activity): MaxAdView {
        loaded = false
        val ad = this.ad
        val listener = this.listener
        return MaxAdView(ad.adUnitId, activity).apply {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).height)
            )
            params.gravity = gravity
            layoutParams = params
            setExtraParameter("adaptive_banner", "true")
            setRevenueListener { reportRevenue(it) }
            setListener(object : MaxAdViewAdListener {

                private var limit = retryLimit

                override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                    listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdHidden(maxAd: MaxAd) {
                    // reload on the ad view's own handler
                    this@apply.handler.post {
                        this@apply.loadAd()
                    }
                    listener.onAdClosed(maxAd.toAd())
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdLoaded(maxAd: MaxAd) {
                    // A successful load restores the retry count to retryLimit and marks the
                    // banner as loaded.
                    limit = retryLimit
                    loaded = true
                    listener.onAdLoaded(maxAd.toAd())
                }

                override fun onAdClicked(ad: MaxAd) {
                    listener.onAdClicked(ad.toAd())
                }

                override fun onAdCollapsed(ad: MaxAd?) {}
                override fun onAdDisplayed(ad: MaxAd) {}
                override fun onAdExpanded(ad: MaxAd?) {}

            })
        }
    }

    /**
     * Each revenue callback is reported as both a shown impression and a revenue event, with the
     * amount tagged as USD.
     */
    private fun reportRevenue(maxAd: MaxAd) {
        listener.onAdShown(maxAd.toAd())
        listener.onAdRevenue(maxAd.toAd().copy(revenue = AdRevenue(maxAd.revenue, "USD")))
    }

    private fun hideAdView() {
        adView?.visibility = View.GONE
        adView?.stopAutoRefresh()
    }

    /**
     * Listeners are cleared before destroy. Setting adView to null makes the next attachView build
     * and load a fresh view.
     */
    private fun destroyAdView() {
        adView?.run {
            (parent as ViewGroup?)?.removeView(this)
            setListener(null)
            setRevenueListener(null)
            destroy()
        }
        adView = null
        loaded = false
    }

    fun setGravity(gravity: Int) {
        // CENTER is always OR-ed in. For example, Gravity.TOP (48) becomes 49, which is TOP plus
        // both centre bits. flag records whether the stored gravity changed.
        val finalGravity = gravity or Gravity.CENTER
        val flag = finalGravity != this.gravity
        this.gravity = finalGravity
        // On COMPLETE, attachView applies the new gravity itself. The callback patches the
        // existing view's layout params only when the gravity changed and show reported FAIL.
        show { result ->
            if (flag && result == AdResult.FAIL && adView != null) {
                activity.runOnUiThread {
                    val view = adView!!
                    val lp = view.layoutParams as FrameLayout.LayoutParams
                    lp.gravity = this.gravity
                    view.layoutParams = lp
                }
            }
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (!canShow()) {
            callback ?.invoke(AdResult.FAIL)
            return
        }
        // In single-activity mode the view always attaches to the constructor's activity;
        // otherwise it attaches to currentActivity.
        val act = if (singleActivity) activity else currentActivity
        // The gravity is read now, so the posted attach uses the value current at this call.
        val newGravity = gravity
        act.runOnUiThread { attachView(newGravity, act) }
        callback?.invoke(AdResult.COMPLETE)
    }

    private fun canShow(): Boolean {
        return true
    }

    fun dismiss() {
        // In single-activity mode the view is kept for reuse: it is only hidden and its refresh
        // stopped. Otherwise any existing view is destroyed.
        if (singleActivity) activity.runOnUiThread { hideAdView() }
        else if (adView != null) activity.runOnUiThread { destroyAdView() }
    }

    /**
     * Does nothing when there is no view. attachView calls this right after it creates one.
     */
    fun loadAd() {
        val adView = adView
        if (adView != null) {
            if (loader == null) {
                adView.loadAd()
            } else {
                loader ?.loadAd(adView)
            }
        }
    }

    fun isLoaded() = loaded

}
