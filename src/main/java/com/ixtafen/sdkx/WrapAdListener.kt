/*
 * Forwards each overridden AdListener callback unchanged to the wrapped listener, so an open
 * subclass can override only the callbacks it needs to intercept and call super to keep
 * delegation.
 */
package com.ixtafen.sdkx

open class WrapAdListener(private var adListener: AdListener) : AdListener {

  override fun onAdRevenue(ad: Ad) {
    adListener.onAdRevenue(ad)
  }

  override fun onAdClicked(ad: Ad) {
    adListener.onAdClicked(ad)
  }

  override fun onAdClosed(ad: Ad) {
    adListener.onAdClosed(ad)
  }

  override fun onAdFailedToLoad(ad: Ad, e: Exception) {
    adListener.onAdFailedToLoad(ad, e)
  }

  override fun onAdFailedToShow(ad: Ad, e: Exception) {
    adListener.onAdFailedToShow(ad, e)
  }

  override fun onAdLoaded(ad: Ad) {
    adListener.onAdLoaded(ad)
  }

  override fun onAdRewarded(ad: Ad) {
    adListener.onAdRewarded(ad)
  }

  override fun onAdShown(ad: Ad) {
    adListener.onAdShown(ad)
  }
}
