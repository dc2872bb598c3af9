/*
 * Keeps a set of listeners, so adding one twice stores it once, and runs a given action on each of
 * them.
 */
package app.eventbus

internal class ListenerList<CALL> {
    private val calls = HashSet<CALL>()
    fun notifyListeners(call: CALL.() -> Unit) {
        if (calls.isEmpty()) return

        // The loop runs over a snapshot so callbacks can add or remove listeners, and the contains
        // check skips any listener removed during the pass.
        val callsCopy = HashSet<CALL>()
        callsCopy.addAll(calls)
        for (c in callsCopy) {
            if (calls.contains(c)) {
                call(c)
            }
        }
    }

    fun add(eventCall: CALL) {
        calls.add(eventCall)
    }

    fun remove(eventCall: CALL) {
        calls.remove(eventCall)
    }
}
