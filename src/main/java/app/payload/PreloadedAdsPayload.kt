/*
 * Lists each preloaded ad held by the MRAID controller with its id, its placement and the seconds
 * left before it expires.
 */
package app.payload

import app.controllers.MraidController
import org.json.JSONArray
import org.json.JSONObject

class PreloadedAdsPayload(val mraidController: MraidController) : BannerEvent {
    override suspend fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        val preloadedAdArray = JSONArray()
        // With no preloaded ads, an empty object is returned without the array key.
        if (mraidController.preloadedAds.isEmpty()) return jsonObject

        for (ad in mraidController.preloadedAds.values) {
            val adJsonObject = JSONObject()
            adJsonObject.put("ad_id", ad.adModel?.metadata?.getAdId())
            // Integer division truncates, so 2500 ms left gives 2, and an already expired ad gives
            // a negative number.
            adJsonObject.put("time_to_expiration", ((ad.expirationTime - System.currentTimeMillis()) / 1000).toInt())
            adJsonObject.put("placement_id", ad.placementId)
            preloadedAdArray.put(adJsonObject)
        }
        jsonObject.put("preloaded_mraid_ads", preloadedAdArray)
        return jsonObject
    }
}
