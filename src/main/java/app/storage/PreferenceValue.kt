/*
 * Caches one preference of a supported type, reading it from the policy preference store on first
 * access and writing changes back with apply. The value getter goes through loadValue, which reads
 * or seeds the stored entry once and then returns the cache; setValue writes only when the value
 * differs or nothing was loaded yet. Int, Boolean, Float, Long and String are stored natively, and
 * JSON objects and arrays as their string form.
 */
package app.storage

import android.content.Context
import com.ixtafen.policy.util.PolicyPreferences
import org.json.JSONArray
import org.json.JSONObject

internal class PreferenceValue<T>(
    private val context: Context,
    private val prefName: String,
    private var cachedValue: T,
    private val defaultProvider: (() -> T)? = null
) {
    /**
     * Set after the first load or write; from then on loadValue returns the cache unchanged and
     * the store is not read again.
     */
    private var loaded: Boolean = false

    // Reads the stored value once; when the key is missing, the default is written instead.
    @Suppress("UNCHECKED_CAST")
    private fun loadValue(cachedValue: T): T {
        var result = cachedValue
        if (!loaded) {
            val sp = PolicyPreferences.getStore(context)
            if (sp.contains(prefName)) {
                when (cachedValue) {
                    is Int -> result = sp.getInt(prefName, 0) as T
                    is Boolean -> result = sp.getBoolean(prefName, true) as T
                    is Float -> result = sp.getFloat(prefName, 0f) as T
                    is Long -> result = sp.getLong(prefName, 0) as T
                    is String -> result = sp.getString(prefName, "") as T
                    is JSONObject -> result = JSONObject(sp.getString(prefName, "")) as T
                    is JSONArray -> result = JSONArray(sp.getString(prefName, "")) as T
                }
            } else {
                // A provider result replaces the constructor value as the default; when the
                // provider returns null the cached value is used.
                val defaultValue: T = defaultProvider?.invoke() ?: result;
                val editor = sp.edit()
                when (defaultValue) {
                    is Int -> editor.putInt(prefName, defaultValue)
                    is Boolean -> editor.putBoolean(prefName, defaultValue)
                    is Float -> editor.putFloat(prefName, defaultValue)
                    is Long -> editor.putLong(prefName, defaultValue)
                    is String -> editor.putString(prefName, defaultValue)
                }
                editor.apply()
                result = defaultValue
            }
            loaded = true
        }
        return result;
    }

    val value: T
        get() {
            val defaultValue = loadValue(cachedValue)
            // After the first load, loadValue hands back the cache itself, so this assignment can
            // only happen on the first read.
            if (defaultValue != cachedValue) {
                cachedValue = defaultValue
            }
            return cachedValue
        }

    fun setValue(value: T) {
        if (value != cachedValue || !loaded) {
            loaded = true
            val sp = PolicyPreferences.getStore(context)
            val editor = sp.edit()
            when (value) {
                is Int -> editor.putInt(prefName, value)
                is Boolean -> editor.putBoolean(prefName, value)
                is Float -> editor.putFloat(prefName, value)
                is Long -> editor.putLong(prefName, value)
                is String -> editor.putString(prefName, value)
                is JSONObject -> editor.putString(prefName, value.toString())
                is JSONArray -> editor.putString(prefName, value.toString())
            }
            editor.apply()
            cachedValue = value
        }
    }

}
