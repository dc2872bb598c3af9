/*
 * Reads preferences with a fallback: readValue returns def when the key is absent or the reader
 * throws, such as a ClassCastException when the stored value has another type.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

class PrefsStore(private val prefs: SharedPreferences) {

    fun edit(): SharedPreferences.Editor = prefs.edit()

    fun <T> readValue(key: String, def: T, call: (SharedPreferences, String, T) -> T): T {
        return if (prefs.contains(key)) {
            try {
                call.invoke(prefs, key, def)
            } catch (e: Exception) {
                def
            }
        } else {
            def
        }
    }

    fun getString(key: String, def: String): String {
        return readValue(key, def, StringPrefReader)
    }
}
