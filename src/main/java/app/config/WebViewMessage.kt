package app.config

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * @ Package: config
 * @ Description: 统一获得最终配置值的抽象类
 */
abstract class WebViewMessage {
    /**
     * 获得该条消息的值
     *
     * @return Boolean 值
     */
    abstract fun getBoolean(): Boolean

    /**
     * 获得该条消息的值
     *
     * @return Double 值
     */
    abstract fun getDouble(): Double

    /**
     * 获得该条消息的值
     *
     * @return Float 值
     */
    abstract fun getFloat(): Float

    /**
     * 获得该条消息的值
     *
     * @return Int 值
     */
    abstract fun getInt(): Int

    /**
     * 获得该条消息的值
     *
     * @return Long 值
     */
    abstract fun getLong(): Long

    /**
     * 获得该条消息的值
     *
     * @return String 值
     */
    abstract fun getString(): String

    /**
     * 获得该条消息真正的来源
     */
    abstract fun getSource(): EwAnalyticsSDK.ValueSource

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        // Equality compares only the string form, so values of different types or sources with
        // equal strings are equal.
        return other is WebViewMessage && getString() == other.getString()
    }

    /**
     * Depends only on the runtime class, not on the value.
     */
    override fun hashCode(): Int = javaClass.hashCode()

    override fun toString(): String = getString()


    companion object
}
