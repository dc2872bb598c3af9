package app.events

/**
 * Told when a remote-config platform has loaded its values.
 */
interface BannerEvent {
    /**
     * By the time this is called, the platform's values can be read.
     */
    fun notifyListener()
}
