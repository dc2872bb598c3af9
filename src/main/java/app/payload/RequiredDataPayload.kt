/*
 * Turns the given string map directly into a flat JSON object.
 */
package app.payload

import org.json.JSONObject

class RequiredDataPayload(val requiredDataMap: Map<String, String>) : BannerEvent {
    override suspend fun toJson(): JSONObject {
        return JSONObject(requiredDataMap)
    }
}
