/*
 * Drives the SdkX Ads API on behalf of the scene logic in BaseAdAdapter. init installs one
 * AdListenerImpl on Ads. That listener turns every SDK callback into an AdInfo whose type is the
 * lowercased AdType name, which matches the scene names BaseAdAdapter registers, and forwards it
 * to internalListener. Readiness checks call Ads.hasAd per type; splash, banner and native shows
 * report true without checking availability. onCreate runs the SDK launch flow on the launcher
 * activity, and the listener holds a video's reward state from the rewarded callback until its
 * close.
 */
package com.ixtafen.lib.ad.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.Ads
import com.ixtafen.sdkx.SdkX
import com.ixtafen.lib.sdk.IxtafenSdk
import features.FeatureFlags
import app.sdk.ActivityProvider

internal class SdkXAdapter : BaseAdAdapter() {

    companion object {}

    /**
     * Without this call no SDK event reaches internalListener, so scenes opened by show calls are
     * never ended by a close from the SDK.
     */
    override fun init(app: Application) {
        Ads.setAdListener(AdListenerImpl())
    }
    /**
     * These empty overrides replace the base versions, so AdAdapterHelper's pause and resume
     * dispatch does not run for this adapter.
     */
    override fun onPause(activity: Activity) {
    }

    override fun onResume(activity: Activity) {
    }

    override fun onDestroy(activity: Activity) {
    }

    override fun onCreate(activity: Activity) {
        // The launch flow (consent, services, ads, splash) runs when the launcher opens; a consent
        // given in it is the consent the SDK reads too, and replays what the SDK held back; a
        // refused one closes the launcher.
        val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.component?.className
        // Only a launcher that is an AppCompatActivity runs the flow; every other activity passes
        // through untouched.
        if (activity is AppCompatActivity && activity.javaClass.name == launcher) {
            // Consent is read before the flow starts, so agreePrivacy is called only for a consent
            // first given in this flow and not again for an earlier one.
            val agreedBefore = IxtafenSdk.isAgreePrivacy()
            SdkX.launchFlow(activity, null) { _, agreed ->
                if (!agreed) activity.finish() else if (!agreedBefore) IxtafenSdk.agreePrivacy(activity)
            }
        }
    }

    override fun getBannerHeight(context: Context): Int = Ads.bannerHeight

    override fun getName(): String = "SdkX"

    override fun isSplashReady(context: Context): Boolean {
        return Ads.hasAd(AdType.SPLASH)
    }

    override fun isRewardReady(context: Context): Boolean {
        return Ads.hasAd(AdType.VIDEO)
    }

    override fun isInterstitialReady(context: Context): Boolean {
        return Ads.hasAd(AdType.INTERSTITIAL)
    }

    override fun isInterstitialVideoReady(context: Context): Boolean {
        return Ads.hasAd(AdType.INTERSTITIAL)
    }

    override fun isBannerReady(context: Context): Boolean {
        return Ads.hasAd(AdType.BANNER)
    }

    override fun doHideBanner(context: Context, sceneInfo: SceneInfo) {
        Ads.hideBanner()
    }

    override fun doShowSplash(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        // The splash is shown without checking hasAd and the call always returns true, so
        // showSplash never sees a failure. The completion lambda is empty, so outcomes arrive only
        // through the listener.
        Ads.showAd(AdType.SPLASH) { }
        return true
    }

    override fun doShowBanner(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        // With a "gravity" param, the value is parsed as an integer Gravity flag, and null or
        // empty falls back to Gravity.BOTTOM; "48" gives Gravity.TOP. Without the param, showAd
        // uses the SDK's own banner placement.
        if(sceneInfo.paramMap.containsKey("gravity")) {
            val gravity = sceneInfo.paramMap.get("gravity") as String?
            val gravityInt = gravity?.takeIf { it.isNotEmpty() }?.toInt() ?: Gravity.BOTTOM
            Ads.showBanner(gravityInt)
        } else {
            Ads.showAd(AdType.BANNER)
        }
        return true
    }

    override fun doShowInterstitial(context: Context, sceneInfo: SceneInfo): Boolean {
        // A false result when nothing is loaded makes showVideo, for the video case, close the
        // scene at once with isRewarded false.
        if(Ads.hasAd(AdType.INTERSTITIAL)) {
            Ads.showAd(AdType.INTERSTITIAL) { }
            return true
        }
        return false
    }

    override fun doShowVideo(context: Context, sceneInfo: SceneInfo): Boolean {
        if(Ads.hasAd(AdType.VIDEO)) {
            Ads.showAd(AdType.VIDEO) { }
            return true
        }
        return false
    }

    override fun doShowNative(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        // group and sceneInfo are ignored, and the call always reports true.
        Ads.showNative(NativeAdParams(true, 16, 0))
        return true
    }

    override fun doHideNative(context: Context, sceneInfo: SceneInfo) {
        Ads.hideNative()
    }

    private inner class AdListenerImpl : AdListener {
        /**
         * One flag serves all ad types. It is set only on a VIDEO reward, cleared only after a
         * VIDEO close, and passed as isRewarded to every close.
         */
        private var rewarded = false
        private fun Ad.toAdInfo(): AdInfo {
            val adInfo = AdInfo()
            // 广告类型
            adInfo.type = type.name.lowercase()
            // 原生数据
            adInfo.`object` = rawInfo
            // 所属平台
            adInfo.platform = networkName
            // 广告收益
            revenue?.run {
                // In CPM mode the SDK value is treated as per thousand impressions: 2.5 becomes
                // 0.0025. Otherwise it is used as is, and a null revenue leaves price and currency
                // at AdInfo's defaults.
                adInfo.revenuePrice = if(FeatureFlags.isCpmRevenue()) {
                    value / 1000.0
                } else this.value
                adInfo.revenueCurrencyCode = this.currencyCode
            }
            return adInfo
        }

        override fun onAdClicked(ad: Ad) {
            logEvent("onAdClicked")
            internalListener.onAdClicked(ad.toAdInfo())
        }

        override fun onAdClosed(ad: Ad) {
            logEvent("onAdClosed")
            // The flag is read before it is reset, so this close carries the reward earned by the
            // video that just closed.
            internalListener.onAdClosed(ad.toAdInfo(), rewarded)
            if(ad.type == AdType.VIDEO) {
                rewarded = false
            }
        }

        override fun onAdFailedToLoad(ad: Ad, e: Exception) {
            logEvent("onAdFailedToLoad")
            internalListener.onAdFailedToLoad(ad.toAdInfo(), e.message)
        }

        override fun onAdFailedToShow(ad: Ad, e: Exception) {
            logEvent("onAdFailedToShow")
            internalListener.onAdFailedToShow(ad.toAdInfo(), e.message)
        }

        override fun onAdLoaded(ad: Ad) {
            logEvent("onAdLoaded")
            internalListener.onAdLoaded(ad.toAdInfo())
        }

        override fun onAdRevenue(ad: Ad) {
            logEvent("onAdRevenue")
            internalListener.onAdRevenue(ad.toAdInfo())
        }

        override fun onAdRewarded(ad: Ad) {
            logEvent("onAdRewarded")
            internalListener.onAdRewarded(ad.toAdInfo())
            // The rewarded event is dispatched before the flag is set; the flag only matters to
            // the close that follows.
            if(ad.type == AdType.VIDEO) {
                rewarded = true
            }
        }

        override fun onAdShown(ad: Ad) {
            logEvent("onAdShown")
            internalListener.onAdShown(ad.toAdInfo())
            // In CPM mode each shown impression also dispatches a revenue event, on top of any
            // revenue callback the SDK sends itself.
            if(FeatureFlags.isCpmRevenue()) {
                onAdRevenue(ad)
            }
        }
    }

    /**
     * Logging happens only in debug mode and is tagged with getName(), "SdkX".
     */
    private fun logEvent(s: String) {
        if(ActivityProvider.isDebug()) {
            IxtafenLog.logLibInfo(getName(), s)
        }
    }
}
