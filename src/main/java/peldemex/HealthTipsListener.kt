package peldemex

/**
 * Told when the user closes the health reminder.
 */
interface HealthTipsListener {
    /**
     * Called once the reminder is closed, with nothing passed back.
     */
    fun onConfirm()
}
