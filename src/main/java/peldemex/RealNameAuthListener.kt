/*
 * Listener for a real-name authentication dialog: closing, a result carrying the mode, a timestamp
 * and terms agreement, or a failure.
 */
package peldemex

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.RealNameAuthDialog

interface RealNameAuthListener {
    fun onDialogClosed()
    fun onAuthResult(mode: EwPolicySDK.AuthMode, lastAuthResultTime: Long, agreeTerms: Boolean)
    fun onAuthFailed(failedMsg: RealNameAuthDialog.AuthFailedMsg)
}
