/*
 * Reports connectivity changes to listeners on API 21 to 23 through a callback registered for a
 * default-built network request. Listeners share one registration: the first listener added
 * registers this callback, and removing the last one unregisters it. Unlike the default-network
 * monitor, it tracks every network the callback reports as available, so losing one while another
 * is still up does not report a disconnect.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build

import androidx.annotation.RequiresApi

import com.draratix.android.sdk.utility.DraraTixLog

import java.util.concurrent.CopyOnWriteArraySet

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LegacyNetworkMonitor(private val context: Context) : ConnectivityManager.NetworkCallback(),
    NetworkMonitor {
    private val listeners = CopyOnWriteArraySet<NetworkListener>()
    /**
     * Networks reported as available and not yet lost; its size decides what onLost reports.
     */
    private val networks = mutableSetOf<Network>()

    override fun addListener(listener: NetworkListener) {
        val added = listeners.add(listener)

        // Only the change from zero listeners to one registers, because re-adding a present
        // listener returns false.
        if (added && listeners.size == 1) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                this
            )
        }
    }

    override fun removeListener(listener: NetworkListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            // Unregistering a callback the manager does not hold throws IllegalStateException,
            // which is only logged.
            try {
                connectivityManager.unregisterNetworkCallback(this)
            } catch (ex: IllegalStateException) {
                DraraTixLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    override fun onAvailable(network: Network) {
        // A repeated onAvailable for the same network keeps a single entry.
        networks.add(network)
        listeners.forEach { it.onConnectivityChanged(true) }
    }

    override fun onLost(network: Network) {
        // Losing one network reports false only when no other network is still up.
        networks.remove(network)
        // With two networks up, losing one leaves one entry and listeners hear true; losing the
        // second leaves none and they hear false.
        listeners.forEach { it.onConnectivityChanged(networks.isNotEmpty()) }
    }
}
