/*
 * Gives typed getters and setters over a read and write pair that subclasses supply. Each getter
 * validates the key through KeyValidator and then casts the raw value, giving null for a missing
 * key or a value of another type. Setters compare the new value with the current typed value, and
 * only when they differ do they notify StatusNotifier and then write.
 */
package com.ixtafen.status.imp

import com.ixtafen.status.StatusNotifier
import keys.KeyValidator

abstract class PreferenceStore {

    private fun <T> writeIfChanged(key: String, value: T, read: (String) -> T?) {
        val oldValue = read(key)
        // Example: setInt("n", 5) does nothing when 5 is stored; if a String is stored, getInt
        // gives null, so the change is reported with old value null.
        if (value != oldValue) {
            StatusNotifier.notifyValueChanged(key, value as Any, oldValue, this)
            write(key, value)
        }
    }

    abstract fun read(key: String): Any?
    abstract fun <T> write(key: String, value: T)

    fun getString(key: String): String? {
        KeyValidator.get(key)
        return read(key) as? String
    }

    fun setString(key: String, value: String) {
        writeIfChanged(key, value, ::getString)
    }

    fun getInt(key: String): Int? {
        KeyValidator.get(key)
        return read(key) as? Int
    }

    fun setInt(key: String, value: Int) {
        writeIfChanged(key, value, ::getInt)
    }

    fun getLong(key: String): Long? {
        KeyValidator.get(key)
        return read(key) as? Long
    }

    fun setLong(key: String, value: Long) {
        writeIfChanged(key, value, ::getLong)
    }

    fun getBoolean(key: String): Boolean? {
        KeyValidator.get(key)
        return read(key) as? Boolean
    }

    fun setBoolean(key: String, value: Boolean) {
        writeIfChanged(key, value, ::getBoolean)
    }

    fun getFloat(key: String): Float? {
        KeyValidator.get(key)
        return read(key) as? Float
    }

    fun setFloat(key: String, value: Float) {
        writeIfChanged(key, value, ::getFloat)
    }
}
