/*
 * Gives PrefsStore.getString a string reader that returns defValue when getString yields null.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object StringPrefReader : (SharedPreferences, String, String) -> String {
    override fun invoke(prefs: SharedPreferences, key: String, defValue: String): String {
        return prefs.getString(key, defValue) ?: defValue
    }
}
