/*
 * Provides a config value that can pass every typed read on to a following value in a chain. Each
 * final getter asks the next value first, and it falls back to this value's own protected read
 * hooks only when no next value is linked. Subclasses supply those hooks and the source that they
 * report.
 */
package app.config

import com.ixtafen.remote_config.EwAnalyticsSDK

/**
 * @ Package: config
 * @ Description: 可串联的配置值，存在下一个值时优先取下一个值
 */
abstract class ChainedConfigValue : WebViewMessage() {
    private var next: ChainedConfigValue? = null
    private var locked = false
    private var source = EwAnalyticsSDK.ValueSource.LOCAL


    /**
     * Unlinks the following value and returns it, so later reads use this value's own hooks.
     */
    fun detachNext(): ChainedConfigValue? {
        val nextTemp = next
        next = null
        return nextTemp
    }

    /**
     * The getters of next return non-null results, so the elvis reaches readBoolean only when next
     * is null; the other getters behave the same way.
     */
    final override fun getBoolean(): Boolean = next?.getBoolean() ?: readBoolean()

    final override fun getDouble(): Double = next?.getDouble() ?: readDouble()

    final override fun getFloat(): Float = next?.getFloat() ?: readFloat()

    final override fun getInt(): Int = next?.getInt() ?: readInt()

    final override fun getLong(): Long = next?.getLong() ?: readLong()

    final override fun getString(): String = next?.getString() ?: readString()

    final override fun getSource(): EwAnalyticsSDK.ValueSource {
        return next?.getSource() ?: resolveSource()
    }

    protected abstract fun resolveSource(): EwAnalyticsSDK.ValueSource

    protected abstract fun readBoolean(): Boolean

    protected abstract fun readDouble(): Double

    protected abstract fun readFloat(): Float

    protected abstract fun readInt(): Int

    protected abstract fun readLong(): Long

    protected abstract fun readString(): String

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun setSource(source: EwAnalyticsSDK.ValueSource) {
        this.source = source
    }
}
