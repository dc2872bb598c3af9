/* Replacement for the web-ad SDK's JSON helper (not served). */
package utils

import org.json.JSONObject

object JsonUtils {
    /** The string under key, or null when the key is absent or holds JSON null. */
    fun optString(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.getString(key)
}
