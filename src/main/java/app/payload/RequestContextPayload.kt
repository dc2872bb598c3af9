/*
 * Wraps the given request context string in a JSON object under the context key.
 */
package app.payload

import org.json.JSONObject

class RequestContextPayload(val requestContext: String) : BannerEvent {
    override suspend fun toJson(): JSONObject {
        return JSONObject().apply {
            put("context", requestContext)
        }
    }
}
