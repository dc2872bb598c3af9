/*
 * Singleton holding an integer counter, starting at zero, which getCounter returns.
 */
package com.ixtafen.config.util

object IdCounter {
    private var counter = 0
    private var ids = LongArray(1)

    fun getCounter(): Int {
        return counter
    }
}
