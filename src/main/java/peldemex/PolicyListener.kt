package peldemex

/**
 * Told when the play-time window of an age-restricted user opens (true) or closes (false).
 */
interface PolicyListener {
    /**
     * enabled is the window's new state: true when open, false when closed.
     */
    fun onPolicyChanged(enabled: Boolean)
}
