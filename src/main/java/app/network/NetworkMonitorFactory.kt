/*
 * Chooses a monitor by OS level: below API 24 the per-network legacy monitor, otherwise the
 * default-network one.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

object NetworkMonitorFactory {

    @SuppressLint("NewApi")
    fun createNetworkMonitor(context: Context): NetworkMonitor {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LegacyNetworkMonitor(context)
        } else {
            DefaultNetworkMonitor(context)
        }
    }

}
