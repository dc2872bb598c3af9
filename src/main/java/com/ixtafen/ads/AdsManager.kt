/*
 * Singleton that holds at most one provider per ad format and answers the host's ad calls.
 * initialize runs once and builds a chain of listeners. The chain starts with logging, may add
 * Firebase revenue listeners, and always ends with Adjust outermost. initialize also configures
 * HyBid and, when configured, Amazon, and creates each provider only when its config id passes
 * isValid. Until ready is set, banner requests only set bannerPending. runPendingActions is posted
 * to the main thread and then loads the video, interstitial and banner ads and applies the last
 * requested position. The host's listener sits behind the shared DelegatingAdListener, so
 * setAdListener works before or after initialize.
 */
package com.ixtafen.ads

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import net.pubnative.lite.sdk.HyBid

object AdsManager : AdsComponent {
    private var videoAd: AppLovinRewardedAd? = null
    private var interstitialAd: AppLovinInterstitial? = null
    private var bannerAd: BannerAdProvider? = null
    private var hotSplashAd: AppLovinInterstitial? = null
    private var splashAd: AppOpenAdProvider? = null
    @Volatile
    private var started = false
    @Volatile
    private var ready = false
    @Volatile
    private var bannerPending = false
    private val listeners = DelegatingAdListener()
    /**
     * Starts as 56dp converted to pixels and is replaced by the MAX adaptive banner height in
     * initialize. For example, at density 2.0 the start value is 112.
     */
    private var bannerHeightPx = (56 * Resources.getSystem().displayMetrics.density).toInt()
    @Volatile
    private var bannerPosition = Gravity.BOTTOM
    /**
     * showSplash shows the app-open ad only while this is false. A forced call sets it false, and
     * setSplashEnabled can set it back.
     */
    private var splashEnabled = true

    private fun runPendingActions() {
        videoAd?.loadAd()
        interstitialAd?.loadAd()
        bannerAd?.loadAd()
        if (bannerPending) {
            bannerPending = false
            bannerAd?.setGravity(bannerPosition)
        }
    }

    override val bannerHeight: Int
        get() = bannerHeightPx

    fun initialize(activity: Activity) {
        // Only the first call does any work, because started is set before anything else runs.
        if (started) return
        started = true
        runSafely {
            HyBid.setVideoInterstitialSkipOffset(5)
            HyBid.setHtmlInterstitialSkipOffset(5)
        }
        // The adaptive height arrives in dp and is scaled by density, so 50dp at density 3.0
        // becomes 150px.
        bannerHeightPx = (MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight() * activity.resources.displayMetrics.density).toInt()

        var containsFirebase = false
        runSafely {
            // containsFirebase becomes true only if this runSafely block completes.
            containsFirebase = FirebaseAnalytics::class.java.name.isNotEmpty()
        }
        var adListener: WrapAdListener = LoggingAdListener(listeners)
        if (containsFirebase) {
            val analytics = FirebaseAnalytics.getInstance(activity)
            // Each pass wraps the listener built so far. The result is total005 around total001
            // around total around logging, with ratios 0.05, 0.01 and 0.1.
            for ((eventName, eventKey, ratio) in listOf(
                Triple("total", "Total_Ads_Revenue_01", .1f),
                Triple("total001", "Total_Ads_Revenue_001", .01f),
                Triple("total005", "Total_Ads_Revenue_005", .05f),
            )) {
                adListener = FirebaseRevenueListener(adListener, activity, analytics, eventName, eventKey, ratio)
            }
            adListener = TotalRevenueListener(adListener, analytics)
        }
        // The Adjust listener is added whether or not Firebase is present, and it is always
        // outermost, so it sees every event first.
        adListener = AdjustRevenueListener(adListener)

        // takeIf keeps a config value only when isValid accepts it and yields null otherwise, so
        // every later step treats a rejected id as absent.
        val amazonAppId = getConfig("sdkX_amazon_appId").takeIf { it.isValid() }
        var amazonBannerId: String? = getConfig("sdkX_amazon_bannerId").takeIf { it.isValid() }
        val amazonBannerId2 = getConfig("sdkX_amazon_bannerId2").takeIf { it.isValid() }
        var useEBanner = false
        // Amazon is configured only when both the app id and the first banner id are valid.
        if (amazonAppId != null && amazonBannerId != null) {
            // without a working Amazon SDK the banner falls back to plain MAX
            runSafely({
                amazonBannerId = null
            }) {
                if (testMode) {
                    AdRegistration.enableTesting(true)
                    AdRegistration.enableLogging(true)
                }
                AdRegistration.getInstance(amazonAppId, activity)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // On a tablet with a non-empty second banner id, that id replaces the first and
                // useEBanner is set. Phones keep sdkX_amazon_bannerId.
                if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(amazonBannerId2)) {
                    useEBanner = true
                    amazonBannerId = amazonBannerId2
                }
            }
        }

        // A provider whose id is missing stays null. hasAd then reports false for it, and showAd
        // after ready answers AdResult.FAIL.
        getConfig("sdkX_videoId").takeIf { it.isValid() }?.let {
            videoAd = AppLovinRewardedAd(activity, it, adListener)
        }
        getConfig("sdkX_interstitialId").takeIf { it.isValid() }?.let {
            interstitialAd = AppLovinInterstitial(activity, it, adListener)
        }
        getConfig("sdkX_bannerId").takeIf { it.isValid() }?.let {
            bannerAd = BannerAdProvider(activity, it, amazonBannerId, useEBanner, adListener)
        }
        getConfig("sdkX_hotInterstitialId").takeIf { it.isValid() }?.let {
            // The process lifecycle observer is registered only when a hot interstitial id exists.
            ProcessLifecycleOwner.get().lifecycle.addObserver(HotSplashLifecycleObserver())
            hotSplashAd = AppLovinInterstitial(activity, it, adListener)
        }
        getConfig("sdkX_admob_splashId").takeIf { it.isValid() }?.let {
            // Only the app-open ad starts loading here. Video, interstitial and banner loads wait
            // for runPendingActions.
            splashAd = AppOpenAdProvider(activity, it, adListener).also(AppOpenAdProvider::loadAd)
        }

        // The loads are posted rather than run directly, so they start after initialize returns,
        // and by then ready is normally already true.
        ContextCompat.getMainExecutor(activity).execute {
            runPendingActions()
        }

        ready = true
    }

    /**
     * With force false, nothing is shown until splashEnabled is false. With force true, the ad
     * shows if it is ready, or a check is scheduled for 3000 ms later.
     */
    fun showSplash(force: Boolean = false) {
        splashAd?.let {
            if (force) {
                splashEnabled = false
            }
            if (!splashEnabled) {
                if (it.isReady()) {
                    it.show()
                } else if (force) {
                    it.scheduleShowCheck(3000)
                }
            }
        }
    }

    override fun hasAd(type: AdType): Boolean {
        // Before initialize finishes, every type reports false.
        if (!ready) return false
        return when (type) {
            AdType.VIDEO -> videoAd?.isReady() ?: false
            AdType.INTERSTITIAL -> interstitialAd?.isReady() ?: false
            // Banners are checked with isLoaded, while the other formats use isReady.
            AdType.BANNER -> bannerAd?.isLoaded() ?: false
            AdType.SPLASH -> splashAd?.isReady() ?: false
            else -> false
        }
    }

    override fun hideBanner() {
        if (ready) {
            bannerAd?.dismiss()
        }
        // Clearing the flag means a hide issued before initialize cancels an earlier banner
        // request, so runPendingActions will not position it.
        bannerPending = false
    }

    /**
     * After ready, the call is routed to the matching provider, or the callback gets FAIL. Before
     * ready, only a banner request is remembered, and other types get no callback.
     */
    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        if (ready) {
            val provider = when (type) {
                AdType.VIDEO -> videoAd
                AdType.INTERSTITIAL -> interstitialAd
                AdType.BANNER -> bannerAd
                AdType.SPLASH -> splashAd
                else -> null
            }
            if (provider == null) {
                callback?.invoke(AdResult.FAIL)
            } else {
                provider.show(callback)
            }
        } else if (type == AdType.BANNER) {
            bannerPending = true
        }
    }

    override fun showBanner(position: Int) {
        // The position is stored even when not ready, so runPendingActions applies the latest one.
        bannerPosition = position
        if (ready) {
            bannerAd?.setGravity(position)
        } else {
            bannerPending = true
        }
    }

    /**
     * Does nothing when no hot interstitial id was configured.
     */
    fun loadHotSplash() {
        hotSplashAd?.loadAd()
    }

    fun setSplashEnabled(enabled: Boolean) {
        splashEnabled = enabled
    }

    fun showHotSplash() {
        hotSplashAd?.show()
    }

    override fun setAdListener(adListener: AdListener) {
        // Replaces the delegate behind the shared listener, so every provider's events reach the
        // new listener without being rebuilt.
        listeners.setDelegate(adListener)
    }

    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }
}
