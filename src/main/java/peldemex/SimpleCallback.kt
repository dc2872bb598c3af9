/*
 * Minimal two-outcome callback, with one method to confirm and one to cancel.
 */
package peldemex

interface SimpleCallback {
    fun onConfirm()
    fun onCancel()
}
