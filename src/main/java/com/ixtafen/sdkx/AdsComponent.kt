/*
 * Ad operations interface whose defaults report no ads and zero banner height and ignore calls.
 */
package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {
    fun hasAd(type: AdType) = false
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}
    fun hideNative() {}
    /**
     * Ignores height and calls showAd with BANNER, so overriding showAd alone also covers banners.
     */
    fun showBanner(height: Int) {
        showAd(AdType.BANNER)
    }
    fun hideBanner() {}
    fun showNative(params: NativeAdParams) {}
    val bannerHeight: Int get() = 0
    fun setAdListener(adListener: AdListener) {}
    fun showDebugger(activity: Activity) {}
}
