/* The web-ad SDK's connectivity listener type (not served): told true when a network comes up,
 * false when one is lost. */
package app.network

interface NetworkListener {
    fun onConnectivityChanged(connected: Boolean)
}
