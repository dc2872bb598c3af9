/*
 * Ad lifecycle callbacks; shown, clicked, closed and rewarded are required, while the other four
 * default to doing nothing.
 */
package com.ixtafen.sdkx

interface AdListener {
    fun onAdShown(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onAdClosed(ad: Ad)
    fun onAdRewarded(ad: Ad)
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}
    fun onAdFailedToShow(ad: Ad, e: Exception) {}
    fun onAdLoaded(ad: Ad) {}
    fun onAdRevenue(ad: Ad) {}
}
