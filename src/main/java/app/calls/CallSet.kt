package app.calls

/**
 * Membership is by the entries' equals and hashCode, so adding an equal entry twice keeps one and
 * calls it once.
 */
open class CallSet<CALL> {
    private val calls = HashSet<CALL>()

    fun forEachCall(call: CALL.() -> Unit) {
        if (this.calls.isEmpty()) {
            return
        }
        // Iterate over a copy so callbacks may add or remove entries; entries removed meanwhile are skipped
        val snapshot: HashSet<CALL> = HashSet()
        snapshot.addAll(this.calls)
        for (value in snapshot) {
            if (this.calls.contains(value)) {
                call(value)
            }
        }
    }

    /**
     * Open so subclasses can hook or filter registration; duplicates are ignored by the set.
     */
    open fun add(call: CALL) {
        this.calls.add(call)
    }

    open fun remove(call: CALL) {
        this.calls.remove(call)
    }
}
