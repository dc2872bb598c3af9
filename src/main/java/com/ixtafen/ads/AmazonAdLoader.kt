/*
 * Sizes an Amazon bid request from the MAX leader or banner format, then lets AdResponseCallback
 * attach the bid result to the given MAX view and load it.
 */
package com.ixtafen.ads

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView

class AmazonAdLoader(slotId: String, isLeader: Boolean) {
    private val adSize: DTBAdSize

    init {
        val adFormat: MaxAdFormat = if(isLeader){
            MaxAdFormat.LEADER
        } else {
            MaxAdFormat.BANNER
        }
        val size = adFormat.size
        adSize = DTBAdSize(size.width, size.height, slotId)
    }

    fun loadAd(adView: MaxAdView) {
        // A new request is built on each call; only the size is reused.
        val adLoader = DTBAdRequest()
        adLoader.setSizes(adSize)
        adLoader.loadAd(AdResponseCallback(adView))
    }
}
