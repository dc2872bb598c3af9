/*
 * Keeps a wall-clock estimate tied to boot time: syncWithServer turns a server time into an offset
 * from elapsedRealtime and stores it, and now adds that offset to the current elapsedRealtime
 * unless PolicyFlags is enabled.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.os.SystemClock

object BootTimeClock {
    /**
     * Starts from the local wall clock minus time since boot, until a server sync replaces it.
     */
    private var bootOffset: Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
    private var wallOffset = 0L

    private fun setBootOffset(context: Context, value: Long) {
        bootOffset = value
        PolicyPreferences.putLong(context, "bootTime", value)
    }

    // 传进来的是世界时间，记住跟本机时间的偏差
    fun syncWithServer(context: Context, serverTime: Long) {
        // 保存世界时间跟本机时间的偏差
        wallOffset = serverTime - System.currentTimeMillis()
        // 保存启动时间
        val offset = serverTime - SystemClock.elapsedRealtime()
        // Persists only when the offset changed.
        if (bootOffset != offset) {
            setBootOffset(context, offset)
        }
    }

    /**
     * Example: server time 1,000,000 at elapsedRealtime 400,000 gives offset 600,000; later, at
     * elapsedRealtime 450,000, now returns 1,050,000.
     */
    fun now(): Long {
        return if (PolicyFlags.isEnabled()) {
            System.currentTimeMillis()
        } else {
            // 世界时间 = 启动时间 + 启动后时间
            bootOffset + SystemClock.elapsedRealtime()
        }
    }
}
