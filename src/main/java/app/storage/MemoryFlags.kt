/*
 * Holds bit flags in memory only, starting at zero, replaced only by copying another holder.
 */
package app.storage

class MemoryFlags : FlagState<Long> {
    private var flags: Long = 0

    override fun hasState(number: Long, callback: (() -> Unit)?): Boolean {
        return checkFlags(number, callback)
    }

    override fun value(): Long = flags


    fun checkFlags(flags: Long, callback: (() -> Unit)?): Boolean {
        // True only when every requested bit is set, e.g. 0b101 against 0b100.
        val check:Boolean = (this.flags and flags) == flags
        if (check) {
            callback?.invoke()
        }
        return check
    }

    fun restoreState(state: FlagState<Long>) {
        flags = state.value()
    }
}
