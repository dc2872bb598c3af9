/*
 * Parses a JSON string into an HttpConfig, and writes a map of string lists into a JSON object.
 */
package app.network

import org.json.JSONObject

fun String.parseHttpConfig(): HttpConfig {
    val json = JSONObject(this)

    // All four keys are required, and a missing key or a wrong type makes JSONObject throw.
    val followRedirect = json.getBoolean("followRedirect")
    val readTimeout = json.getInt("readTimeout")
    val connectionTimeout = json.getInt("connectionTimeout")
    val headers = json.getJSONObject("headers")

    val map = HashMap<String, String>()
    for (key in headers.keys()) {
        val value = headers.getString(key)
        map[key] = value
    }

    return HttpConfig(followRedirect, readTimeout, connectionTimeout, map)
}

fun JSONObject.putStringListMap(key: String, map: Map<String?, List<String>>) {
    val items = JSONObject()
    // A null key is stored as the empty string, and each list is joined with ", ", so [a, b]
    // becomes "a, b".
    map.forEach { (key, value) ->
        items.put(key ?: "", value.joinToString())
    }

    this.put(key, items)
}
