/*
 * Holds analytics settings and routes event property lookups to EwEventSDK, with resolve choosing
 * between the lookup and a default.
 */
package com.ixtafen.remote_config

import com.ixtafen.event.EwEventSDK
import config.ConfigStore

@Suppress("MemberVisibilityCanBePrivate", "WeakerAccess")
object EwAnalyticsSDK {
    enum class AnalyticsPlatform {
        FIREBASE, UMENG, YIFAN
    }
    enum class RemoteSource {
        FIREBASE, UMENG, YIFAN, CONFIG_JSON_notSupportYet, CUSTOM
    }
    enum class ValueSource {
        STATIC, LOCAL, REMOTE
    }

    private var configStore: ConfigStore? = null

    private var remoteEnabled = true
    private var debugMode = true

    fun getConfigStore(): ConfigStore? = configStore

    // Only asks the supplier while debugMode is on, otherwise returns the default
    private fun <T> resolve(default: T, hit: () -> T): T {
        return if (debugMode) hit.invoke() else default
    }

    @JvmStatic
    fun resolveEvent(name: String): String? = resolve(null) {
        EwEventSDK.getProperty(name)
    }
}
