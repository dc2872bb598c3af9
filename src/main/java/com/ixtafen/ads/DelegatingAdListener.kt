/*
 * Forwards each AdListener event to a delegate that can be replaced at any time, and drops events
 * while the delegate is null. The object handed to ad code stays the same, and setDelegate changes
 * where events go. Events already delivered are not replayed to a new delegate.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener

class DelegatingAdListener : AdListener {

    private var delegate: AdListener? = null

    fun setDelegate(delegate: AdListener?) {
        this.delegate = delegate
    }

    override fun onAdClicked(ad: Ad) {
        delegate?.onAdClicked(ad)
    }

    override fun onAdClosed(ad: Ad) {
        delegate?.onAdClosed(ad)
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        delegate?.onAdFailedToLoad(ad, e)
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        delegate?.onAdFailedToShow(ad, e)
    }

    override fun onAdLoaded(ad: Ad) {
        delegate?.onAdLoaded(ad)
    }

    override fun onAdRevenue(ad: Ad) {
        delegate?.onAdRevenue(ad)
    }

    override fun onAdRewarded(ad: Ad) {
        delegate?.onAdRewarded(ad)
    }

    override fun onAdShown(ad: Ad) {
        delegate?.onAdShown(ad)
    }
}
