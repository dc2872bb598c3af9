/*
 * Backs preferences with a private SharedPreferences file named by spTag, fronted by an in-memory
 * cache. Reads check the cache first, then the file, and cache any hit. Writes update the cache
 * and then store the value with the matching typed put. Without a context at construction, it
 * works as a cache only.
 */
package com.ixtafen.status.imp

import android.content.Context
import android.content.SharedPreferences
import app.sdk.ActivityProvider
import androidx.core.content.edit

class SharedPrefsStore(private val spTag: String) : PreferenceStore() {
    private var prefs: SharedPreferences? = ActivityProvider.getContext()?.getSharedPreferences(spTag, Context.MODE_PRIVATE)
    private val cache = HashMap<String, Any>()

    override fun read(key: String): Any? {
        val value = cache[key]
        if (null != value) {
            return value
        }
        val sharePrefs = prefs ?: return null
        return if (sharePrefs.contains(key)) {
            sharePrefs.all[key]?.also { cache[key] = it }
        } else null
    }

    override fun <T> write(key: String, value: T) {
        cache[key] = value as Any
        val sharePrefs = prefs ?: return
        sharePrefs.edit {
            // Types not listed are saved as toString text, so after the cache is gone they read
            // back as String; KTX edit applies asynchronously by default.
            when (value) {
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, value.toString())
            }
        }
    }
}
