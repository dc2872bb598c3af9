package com.ironsource.mediationsdk.utils

import com.ironsource.mediationsdk.logger.IronLog

object NullChecks {

    /**
     * Returns first non-null value or null if both values are null
     *
     * @param first first value
     * @param second second value
     * @return first non-null value or null if both values are null
     */
    @JvmStatic
    fun <T> firstNonNull(first: T?, second: T?): T? {
        // Returns first whenever it is non-null, even if second is also set.
        return first ?: second
    }

    /**
     * Checks if the given object reference is not null.
     * If null, logs an API error and returns false.
     *
     * @param obj          The object reference to check.
     * @param errorMessage The error message.
     * @return True if the object is not null, false otherwise.
     */
    @JvmStatic
    fun checkNotNullOrLog(obj: Any?, errorMessage: String): Boolean {
        return if (obj != null) {
            true
        } else {
            // Logs through the API logger instead of throwing, so callers must check the result.
            IronLog.API.error(errorMessage)
            false
        }
    }
}
