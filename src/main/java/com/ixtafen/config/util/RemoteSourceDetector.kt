/*
 * Picks the remote config backend by checking which SDK classes can be loaded, once, when the
 * object initializes.
 */
package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.yifants.sdk.SDKAgent

object RemoteSourceDetector {
    private val hasFirebase = true

    // Class literals fail to resolve when the optional SDK is not on the classpath
    private val hasUmeng =
        try {
            RemoteConfigSettings::class.java
            UMRemoteConfig::class.java
            OnConfigStatusChangedListener::class.java
            true
        } catch (e: Throwable) {
            false
        }

    /**
     * Same class-loading probe as hasUmeng, applied to SDKAgent.
     */
    private val hasYifan =
        try {
            SDKAgent::class.java
            true
        } catch (e: Throwable) {
            false
        }

    private val enabled = true

    /**
     * Priority is Firebase, then Umeng, then Yifan, then custom; because hasFirebase is fixed to
     * true, the first branch always wins.
     */
    fun getRemoteSource(): EwConfigSDK.RemoteSource {
        return when {
            hasFirebase -> EwConfigSDK.RemoteSource.FIREBASE
            hasUmeng -> EwConfigSDK.RemoteSource.UMENG
            hasYifan -> EwConfigSDK.RemoteSource.YIFAN
            else -> EwConfigSDK.RemoteSource.CUSTOM
        }
    }

    fun isEnabled(): Boolean = enabled

    fun isFirebaseAvailable(): Boolean = hasFirebase

    fun isUmengAvailable(): Boolean = hasUmeng

    fun isYifanAvailable(): Boolean = hasYifan
}
