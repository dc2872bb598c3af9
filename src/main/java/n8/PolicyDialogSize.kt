package n8

/**
 * Size helpers of the policy dialog's layout.
 */
object PolicyDialogSize {
    /**
     * The tighter of two maximum heights, where 0 stands for no maximum.
     */
    @JvmStatic
    fun tighterMaxHeight(maxHeight: Int, room: Int): Int = when {
        // Example: (0, 500) gives 500, (300, 500) gives 300, and (0, 0) gives 0.
        maxHeight == 0 -> room
        room == 0 -> maxHeight
        else -> minOf(maxHeight, room)
    }
}
