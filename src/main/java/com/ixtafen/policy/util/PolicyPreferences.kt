/*
 * Wraps the private "ew_policy" preferences file: each writer opens it, sets one key and commits
 * with apply, while reads go through a PrefsEditor over the same file.
 */
package com.ixtafen.policy.util

import android.content.Context

object PolicyPreferences {

    fun getLong(context: Context, key: String, defValue: Long): Long {
        return PrefsEditor(context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE))
            .getLong(key, defValue)
    }

    fun putInt(context: Context, key: String, value: Int) {
        val editor = context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        // apply writes to disk asynchronously, so the value is readable in this process at once
        // but can be lost if the process dies before the write finishes.
        editor.apply()
    }

    fun putLong(context: Context, key: String, value: Long) {
        val editor = context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        val editor = context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Builds a new PrefsEditor over the file on every call.
     */
    fun getStore(context: Context): PrefsEditor =
        PrefsEditor(context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE))
}
