/*
 * Asks ConnectivityManager on each call whether the active network is connected.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state for the policy SDK's dialogs.
 */
object PolicyHttpUtil {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
