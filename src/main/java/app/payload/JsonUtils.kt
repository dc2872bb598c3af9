/*
 * Copies every key of another JSON object into the receiver, overwriting same-named keys; null or
 * empty input changes nothing.
 */
package app.payload

import org.json.JSONObject

fun JSONObject.mergeJson(jsonToAdd: JSONObject?) {
    if (jsonToAdd != null && jsonToAdd.length() > 0) {
        val keys = jsonToAdd.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            this.put(key, jsonToAdd.get(key))
        }
    }
}
