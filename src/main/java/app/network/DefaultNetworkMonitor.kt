/*
 * Reports connectivity changes to listeners on API 24 and later through the system default-network
 * callback. Listeners share one registration: adding the first listener registers this callback,
 * and removing the last one unregisters it. onAvailable reports true and onLost reports false,
 * with no per-network bookkeeping.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build

import androidx.annotation.RequiresApi

import java.util.concurrent.CopyOnWriteArraySet

import com.draratix.android.sdk.utility.DraraTixLog

@RequiresApi(Build.VERSION_CODES.N)
class DefaultNetworkMonitor(private val context: Context) : ConnectivityManager.NetworkCallback(),
    NetworkMonitor {
    private val listeners = CopyOnWriteArraySet<NetworkListener>()

    override fun addListener(listener: NetworkListener) {
        val added = listeners.add(listener)

        // Only the change from zero listeners to one registers, because re-adding a present
        // listener returns false.
        if (added && listeners.size == 1) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            connectivityManager.registerDefaultNetworkCallback(this)
        }
    }

    override fun removeListener(listener: NetworkListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Unregistering a callback the manager does not hold throws IllegalStateException,
            // which is only logged here.
            try {
                connectivityManager.unregisterNetworkCallback(this)
            } catch (ex: IllegalStateException) {
                DraraTixLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    override fun onAvailable(network: Network) {
        listeners.forEach { it.onConnectivityChanged(true) }
    }

    override fun onLost(network: Network) {
        listeners.forEach { it.onConnectivityChanged(false) }
    }
}
