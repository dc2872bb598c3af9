/*
 * Two boolean queries: whether authentication is completed and whether a dialog may show.
 */
package peldemex

interface ConditionChecker {
    fun isAuthCompleted(): Boolean
    fun canShowDialog(): Boolean
}
