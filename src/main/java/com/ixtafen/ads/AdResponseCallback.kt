package com.ixtafen.ads

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.ads.MaxAdView

// Hands the Amazon bid result to the MAX view, then loads the MAX ad either way.
class AdResponseCallback(private val maxAdView: MaxAdView) : DTBAdCallback {

    override fun onFailure(adError: AdError) {
        // A failed bid still loads the MAX ad, passing the error through instead.
        maxAdView.setLocalExtraParameter("amazon_ad_error", adError);
        maxAdView.loadAd();
    }

    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
        // The response is set before loading so MAX can include the Amazon bid.
        maxAdView.setLocalExtraParameter("amazon_ad_response", dtbAdResponse);
        maxAdView.loadAd();
    }

}
