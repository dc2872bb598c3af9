package com.ixtafen.config.core

import app.quavaza.QuavaZaConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import params.CacheStore
import params.WebViewMessage

/**
 * Stateless proxy: nothing is persisted, and the lookup order is debug override, then a non-blank
 * platform value, then the caller's default marked STATIC.
 */
class DefaultConfigProxy(sourceId: Int) : ConfigProxy(sourceId) {
    override fun fetch(key: String, defaultValue: String?): WebViewMessage {
        val result = ConfigProxy.DebugOverride.readOverride(key)
            ?: platform.getValue2(key)?.takeIf { it.asString().isNotBlank() }
            ?: CacheStore(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
        result.apply {
            val logger = QuavaZaConfig.instance
            if (logger.isEnabled()) {
                logger.log("getValue", "[${key}:${asString()}]", if (getSource() == EwAnalyticsSDK.ValueSource.STATIC) "source:static" else if (getSource() == EwAnalyticsSDK.ValueSource.LOCAL) "source:local" else "source:remote")
            }
            // Listeners may change the value only inside this window. The config store runs with
            // modifier REMOTE and the two SDK listeners with LOCAL; the platform is notified after
            // the value is locked again.
            setModifiable(true)
            setModifier(EwAnalyticsSDK.ValueSource.REMOTE)
            EwAnalyticsSDK.getConfigStore()?.onParamGet(key, this)
            setModifier(EwAnalyticsSDK.ValueSource.LOCAL)
            EwConfigSDK.paramListener?.onParamGet(key, this)
            EwConfigSDK.analyticsListener?.onParamGet(key, this)
            setModifiable(false)
            platform.onKeyChanged(key, this, true)
        }

        return result
    }
}
