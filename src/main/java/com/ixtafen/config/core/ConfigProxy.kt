/*
 * Shared base for config proxies. It resolves a numeric source id, falling back to 6 when the
 * matching SDK is unavailable, and picks the platform for that id. Its typed getters build on the
 * string-level fetch that subclasses implement and return the caller's default when no usable
 * value exists. A debug override lets system properties supply values ahead of the platform.
 */
package com.ixtafen.config.core

import com.ixtafen.config.platform.BaseConfigPlatform
import com.ixtafen.config.platform.CustomConfigPlatform
import com.ixtafen.config.platform.EmptyConfigPlatform
import com.ixtafen.config.platform.IxtafenConfigPlatform
import com.ixtafen.config.platform.FirebaseConfigPlatform
import com.ixtafen.config.platform.UmengConfigPlatform
import com.ixtafen.config.platform.YifanConfigPlatform
import com.ixtafen.config.util.RemoteSourceDetector
import com.ixtafen.config.util.SystemPropertyReader
import com.ixtafen.remote_config.EwAnalyticsSDK
import app.config.StringConfigValue
import app.config.ChainedConfigValue
import app.config.WebViewMessage

abstract class ConfigProxy(sourceId: Int) {
    companion object DebugOverride {
        /**
         * Read once when the companion is initialized, so changing the property afterwards does
         * not switch overrides on or off in the running process.
         */
        private val isDebugEnabled = SystemPropertyReader.getBooleanProperty(
            "debug.ewanalytics.config"
        )

        fun readOverride(key: String): ChainedConfigValue? {
            if (!isDebugEnabled) {
                return null
            }
            // For key "timeout" the property read is debug.ewanalytics.config.timeout. A blank or
            // missing value gives null, so callers fall through to the platform.
            val value = SystemPropertyReader.getSystemProperty("debug.ewanalytics.config.$key")
                ?.takeIf { it.isNotBlank() }
            // Overrides carry source REMOTE, so RemoteConfigProxy handles them like a remote value
            // that may differ from the cached one.
            return value?.let { StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it) }
        }
    }

    // 1: Firebase, 2: Umeng, 3: Yifan; falls back to 6 when that SDK is not available
    val sourceId: Int = when (sourceId) {
        // Here sourceId names the constructor parameter, which shadows the property being
        // initialized.
        2 ->
            if (!RemoteSourceDetector.isUmengAvailable()) 6 else sourceId
        1 ->
            if (!RemoteSourceDetector.isFirebaseAvailable()) 6 else sourceId
        3 ->
            if (!RemoteSourceDetector.isYifanAvailable()) 6 else sourceId

        else -> sourceId
    }
    /**
     * this.sourceId is the resolved id, so 6, or any id outside 1 to 5, gets EmptyConfigPlatform.
     */
    protected val platform: BaseConfigPlatform = when (this.sourceId) {
        1 -> FirebaseConfigPlatform()
        2 -> UmengConfigPlatform()
        3 -> YifanConfigPlatform()
        4 -> CustomConfigPlatform()
        5 -> IxtafenConfigPlatform()
        else -> EmptyConfigPlatform()
    }

    val loadState: Int
        get() {
            return platform.status
        }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getValue(key, defaultValue) { it.getBoolean() }
    }

    fun getDouble(key: String, defaultValue: Double): Double {
        return getValue(key, defaultValue) { it.getDouble() }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return getValue(key, defaultValue) { it.getFloat() }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return getValue(key, defaultValue) { it.getInt() }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return getValue(key, defaultValue) { it.getLong() }
    }

    fun getString(key: String, defaultValue: String): String {
        return getValue(key, defaultValue) { it.getString() }
    }

    /**
     * The default is also passed to fetch as text. For example, getInt("n", 5) fetches with "5". A
     * STATIC result returns 5 directly without calling the getter, and a getter that throws also
     * yields 5.
     */
    private fun <T> getValue(key: String, defaultValue: T, getter: (WebViewMessage)->T): T {
        val value = fetch(key, defaultValue.toString())
        return if (value.getSource() == EwAnalyticsSDK.ValueSource.STATIC) {
            defaultValue
        } else {
            try {
                getter(value)
            } catch (e: Exception) {
                defaultValue
            }
        }
    }

    /**
     * The source of the returned value decides, in getValue, whether the typed default is used.
     */
    abstract fun fetch(key: String, defaultValue: String?): WebViewMessage
}
