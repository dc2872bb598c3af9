/* Stand-in for Amazon Publisher Services' DTBAdRequest (not served; an ad network is not rebuilt):
 * it has no bid to give, so every request fails. */
package com.amazon.device.ads;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /**
     * Fails at once, inside this call; Amazon answers later, asynchronously.
     */
    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError());
    }
}
