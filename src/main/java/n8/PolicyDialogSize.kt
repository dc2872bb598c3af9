package n8

/**
 * Size helpers of the policy dialog's layout.
 */
object e_2 {
    /**
     * The tighter of two maximum heights, where 0 stands for no maximum.
     */
    @JvmStatic
    fun c(maxHeight: Int, room: Int): Int = when {
        maxHeight == 0 -> room
        room == 0 -> maxHeight
        else -> minOf(maxHeight, room)
    }
}
