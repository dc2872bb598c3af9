/* The web-ad SDK's payload type (not served): a payload gives itself as JSON. */
package app.payload

import org.json.JSONObject

interface BannerEvent {
    suspend fun toJson(): JSONObject
}
