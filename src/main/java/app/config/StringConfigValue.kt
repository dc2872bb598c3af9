/*
 * Holds a config value as text, given either directly or as a list of condition-guarded
 * candidates, and converts it on request. Boolean and numeric reads trim and parse the string that
 * the chain resolves through getString. They wrap parse failures as IllegalArgumentException. For
 * the STATIC source, a null or empty direct value short-circuits to a zero-like default before any
 * parsing or list lookup.
 */
package app.config

import com.ixtafen.remote_config.EwAnalyticsSDK
import condition.ConditionValue
import condition.ConfigCondition

/**
 * @ Package: config
 * @ Description: 以字符串保存的配置值
 */
class StringConfigValue : ChainedConfigValue {
    private val source2: EwAnalyticsSDK.ValueSource
    private val value: String?
    private val values: ArrayList<ConditionValue<String, ConfigCondition>>?

    constructor(
        source: EwAnalyticsSDK.ValueSource,
        value: String?,
        values: ArrayList<ConditionValue<String, ConfigCondition>>?,
        fallbackValue: String?
    ) {
        source2 = source
        // The fallback replaces only a null or empty value: for example, value "" with fallback
        // "5" stores "5", and value "" with fallback null stores "".
        this.value = if (value.isNullOrEmpty() && fallbackValue != null) fallbackValue else value
        this.values = values
    }

    /**
     * Creates a value holding only a direct string, with no candidates and no fallback.
     */
    constructor(
        source: EwAnalyticsSDK.ValueSource, value: String?
    ) : this(source, value, null, null)

    /**
     * Creates a value holding only the candidate list; the direct value stays null, so reads scan
     * the list.
     */
    constructor(
        source: EwAnalyticsSDK.ValueSource, values: ArrayList<ConditionValue<String, ConfigCondition>>
    ) : this(source, null, values, null)

    @Throws(IllegalArgumentException::class)
    override fun readBoolean(): Boolean {
        // With STATIC and no direct value, the result is false even if a candidate list was given,
        // because the list is never consulted on this path.
        if (source2 == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) return false
        }
        // Kotlin's toBoolean returns true only for "true" in any letter case, and false for
        // anything else.
        val trimmedValue = trimmedValue()
        try {
            return trimmedValue.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format("[Value: %s] cannot be converted to a %s.", trimmedValue, "boolean"), e
            )
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun readDouble(): Double {
        if (source2 == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) return 0.0
        }
        val trimmedValue = trimmedValue()
        try {
            // For example, " 2.5 " trims to "2.5" and parses to 2.5, while "abc" surfaces as an
            // IllegalArgumentException that wraps the parse error.
            return trimmedValue.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format("[Value: %s] cannot be converted to a %s.", trimmedValue, "double"), e
            )
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun readFloat(): Float {
        if (source2 == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) return 0f
        }
        val trimmedValue = trimmedValue()
        try {
            return trimmedValue.toFloat()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format("[Value: %s] cannot be converted to a %s.", trimmedValue, "float"),
                e,
            )
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun readInt(): Int {
        if (source2 == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) return 0
        }
        val trimmedValue = trimmedValue()
        try {
            // Text such as "3.0" or a number beyond the Int range fails toInt and is rethrown as
            // IllegalArgumentException.
            return trimmedValue.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format("[Value: %s] cannot be converted to a %s.", trimmedValue, "int"), e
            )
        }
    }

    @Throws(IllegalArgumentException::class)
    override fun readLong(): Long {
        if (source2 == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) return 0
        }
        val trimmedValue = trimmedValue()
        try {
            return trimmedValue.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format("[Value: %s] cannot be converted to a %s.", trimmedValue, "long"), e
            )
        }
    }

    override fun readString(): String {
        if (source2 == EwAnalyticsSDK.ValueSource.STATIC) {
            if (value.isNullOrEmpty()) return ""
        }
        return firstAvailableValue()
    }

    /**
     * This goes through the final getString, so when a next value is linked, its string is parsed
     * instead of this object's own.
     */
    private fun trimmedValue(): String = getString().trim()

    // 优先返回直接设置的值，否则返回第一个满足条件的值
    private fun firstAvailableValue(): String {
        // A non-null direct value wins even when it is the empty string, because only null falls
        // through to the candidates.
        if (value != null) return value
        if (values != null) {
            for (conditionValue in values) {
                // Candidates are checked in list order, and the first satisfied one wins; if none
                // is satisfied, the result is "".
                if (conditionValue.condition.isSatisfied()) return conditionValue.value
            }
        }
        return ""
    }

    override fun resolveSource(): EwAnalyticsSDK.ValueSource = source2

    override fun toString(): String = getString()

    companion object
}
