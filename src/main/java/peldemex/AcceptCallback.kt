/*
 * Callback contract with one method for accepting and one for declining.
 */
package peldemex

interface AcceptCallback {
    fun onDecline()
    fun onAccept()
}
