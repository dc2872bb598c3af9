package com.ixtafen.policy.util

import com.ixtafen.config.util.SystemPropertyReader

/**
 * Debug switches from system properties: "debug.ewpolicy" makes the SDK use the device clock, and
 * "debug.ewpolicy.birthday" (epoch milliseconds) stands for the user's birthday.
 */
object PolicyFlags {
    fun isEnabled(): Boolean = SystemPropertyReader.getBooleanProperty("debug.ewpolicy")

    /**
     * Null when the property is unset or not a whole number.
     */
    fun birthdayOverride(): Long? = SystemPropertyReader.getSystemProperty("debug.ewpolicy.birthday")?.toLongOrNull()
}
