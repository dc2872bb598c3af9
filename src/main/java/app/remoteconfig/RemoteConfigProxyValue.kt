/*
 * Adapts a Firebase Remote Config value to the chained config type. Each typed read goes through
 * the matching Firebase accessor. Firebase's source constants are mapped onto the app's own source
 * enum, so callers see one source vocabulary.
 */
package app.remoteconfig

import app.config.ChainedConfigValue
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

/**
 * @ Package: remoteconfig
 * @ Description: 包装remoteconfig值为自己的类型
 */
class RemoteConfigProxyValue(private val proxy: FirebaseRemoteConfigValue) : ChainedConfigValue() {
    override fun readBoolean(): Boolean = proxy.asBoolean()

    override fun readDouble(): Double = proxy.asDouble()

    /**
     * The value is read as a double and narrowed, so any precision beyond a float is lost.
     */
    override fun readFloat(): Float = proxy.asDouble().toFloat()

    /**
     * The value is read as a long and truncated by toInt, so values outside the Int range wrap
     * instead of failing.
     */
    override fun readInt(): Int = proxy.asLong().toInt()

    override fun readLong(): Long = proxy.asLong()

    override fun readString(): String = proxy.asString()

    /**
     * Any source code other than the three known constants maps to LOCAL, the same as the default
     * source.
     */
    override fun resolveSource(): EwAnalyticsSDK.ValueSource = when (proxy.source) {
        FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> EwAnalyticsSDK.ValueSource.LOCAL
        FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> EwAnalyticsSDK.ValueSource.REMOTE
        FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> EwAnalyticsSDK.ValueSource.STATIC
        else -> EwAnalyticsSDK.ValueSource.LOCAL
    }
}
