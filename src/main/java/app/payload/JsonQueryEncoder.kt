package app.payload

import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Flatten a JSON value into URL-encoded query entries
 * @param baseName a string corresponding to the path in the JSON object
 * @param value the value to flatten
 * @return [List] a list of encoded name=value entries for the keys and values in the JSON value
 */
fun flatten(baseName: String?, value: Any): List<String> {
    val nameValueList = mutableListOf<String>()
    if (value is JSONObject) {
        val keys = value.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val parsedValue = value.get(key)
            // Nested keys are written in bracket form, e.g. {"a":{"b":1}} gives "a[b]=1".
            val name = baseName?.let { String.format("%s[%s]", baseName, key) } ?: key
            nameValueList.addAll(flatten(name, parsedValue))
        }
    } else if (value is JSONArray) {
        val length = value.length()
        for (index in 0 until length) {
            // Array items share the name with a trailing "[]", e.g. {"a":[1,2]} gives
            // "a[]=1&a[]=2".
            val name = String.format("%s[]", baseName)
            val parsedValue = value.get(index)
            nameValueList.addAll(flatten(name, parsedValue))
        }
    } else if (baseName != null) {
        val valueString = value.toString()
        // A JSON null is written as the bare encoded name with no "=value".
        val entry = if (valueString != "null") {
            try {
                String.format(
                    "%s=%s",
                    URLEncoder.encode(baseName, "UTF-8"),
                    URLEncoder.encode(valueString, "UTF-8")
                )
            } catch (e: UnsupportedEncodingException) {
                // An entry that fails to encode is dropped instead of failing the whole query.
                null
            }
        } else {
            try {
                URLEncoder.encode(baseName, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                null
            }
        }

        entry?.let { nameValueList.add(it) }
    }
    return nameValueList
}

/**
 * Encode the parameters into a query string
 * @param catalogFrameParams a string corresponding to catalog parameters
 * @return String the encoded query parameter string, or an empty string if the JSON is invalid
 */
fun encodeQuery(catalogFrameParams: String): String {
    return try {
        // Only a top-level JSON object is accepted; invalid JSON yields an empty string.
        val flattenedParams = flatten(null, JSONObject(catalogFrameParams))
        TextUtils.join("&", flattenedParams)
    } catch (e: JSONException) {
        ""
    }
}
