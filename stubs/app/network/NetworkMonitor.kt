/* The web-ad SDK's connectivity monitor type (not served), as its two monitors implement it. */
package app.network

interface NetworkMonitor {
    fun addListener(listener: NetworkListener)

    fun removeListener(listener: NetworkListener)
}
