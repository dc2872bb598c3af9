/*
 * Serves config values without any local cache. Each fetch takes the debug override, else a
 * non-blank platform value, else the caller's default as a STATIC value. It then announces the
 * read to the config store and the SDK listeners, and tells the platform about the key, before
 * returning the value.
 */
package com.ixtafen.config.core

import app.quavaza.QuavaZaConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import app.config.StringConfigValue
import app.config.WebViewMessage

class DefaultConfigProxy(sourceId: Int) : ConfigProxy(sourceId) {
    override fun fetch(key: String, defaultValue: String?): WebViewMessage {
        val result = ConfigProxy.DebugOverride.readOverride(key)
            ?: platform.getValue2(key)?.takeIf { it.getString().isNotBlank() }
            ?: StringConfigValue(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
        // Logging runs first, so it reports the value's original source. Afterwards the config
        // store receives the value marked REMOTE and the two listeners receive it marked LOCAL,
        // with the lock released only around these calls.
        result.apply {
            val logger = QuavaZaConfig
            if (logger.isEnabled()) {
                logger.log("getValue", "[${key}:${getString()}]", if (getSource() == EwAnalyticsSDK.ValueSource.STATIC) "source:static" else if (getSource() == EwAnalyticsSDK.ValueSource.LOCAL) "source:local" else "source:remote")
            }
            setLocked(false)
            setSource(EwAnalyticsSDK.ValueSource.REMOTE)
            EwAnalyticsSDK.getConfigStore()?.onParamGet(key, this)
            setSource(EwAnalyticsSDK.ValueSource.LOCAL)
            EwConfigSDK.paramListener?.onParamGet(key, this)
            EwConfigSDK.analyticsListener?.onParamGet(key, this)
            setLocked(true)
            // The last argument is true on every fetch in this class.
            platform.onKeyChanged(key, this, true)
        }

        return result
    }
}
