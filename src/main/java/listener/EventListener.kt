package listener

/**
 * Told of each event that the event SDK logs, with the parameters that were sent.
 */
interface EventListener {
    /**
     * params may be null, so an implementation must handle that.
     */
    fun onEvent(event: String, params: Map<String, Any>?)
}
