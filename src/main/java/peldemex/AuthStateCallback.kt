/*
 * Callback for confirm, cancel, and changes of the policy SDK's authentication mode.
 */
package peldemex

import com.ixtafen.policy.EwPolicySDK

interface AuthStateCallback {
    fun onConfirm()
    fun onCancel()
    fun onAuthModeChanged(mode: EwPolicySDK.AuthMode)
}
