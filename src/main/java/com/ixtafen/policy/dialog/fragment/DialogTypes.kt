/*
 * Registers the dialog types of the policy package. Each type pairs a name and an int with a
 * factory that builds its builder from a context. Four types cannot be cancelled, and the two exit
 * confirmations set their parent to the type of privatePolicy or realNameAuth.
 */
package com.ixtafen.policy.dialog.fragment

import com.ixtafen.policy.dialog.AuthExitDialog
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PolicyContentDialog
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.policy.dialog.PolicyExitDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.dialog.fragment.DialogCallback.DialogType

internal object DialogTypes {

    private val SCHOOL_AGE = DialogType("SchoolAgeDialog", 4) {
        SchoolAgeDialog.Builder(it)
    }

    private val POLICY_CONTENT = DialogType("PolicyContentDialog", 4) {
        PolicyContentDialog.Builder(it)
    }

    /**
     * apply sets cancelable on the new type before it is stored.
     */
    val privatePolicy = DialogType("PrivatePolicyDialog", 4) {
        PolicyDialog.PolicyDialogBuilder(it)
    }.apply {
        cancelable = false
    }

    val exitConfirmPolicy = DialogType("ExitConfirmPolicyDialog", 0) {
        PolicyExitDialog.PolicyExitFragment(it)
    }.apply {
        // privatePolicy is declared above, so it is already built when this line runs.
        parent = privatePolicy.type
        cancelable = false
    }

    val realNameAuth = DialogType("RealNameAuthDialog", 4) {
        RealNameAuthDialog.AuthDialogBuilder(it)
    }.apply {
        cancelable = false
    }

    val exitConfirm = DialogType("ExitConfirmDialog", 0) {
        AuthExitDialog.AuthExitFragment(it)
    }.apply {
        parent = realNameAuth.type
        cancelable = false
    }

    private val NETWORK_ERROR = DialogType("NetworkErrorDialog", 4) {
        NetworkErrorDialog.NetworkErrorFragment(it)
    }
    private val HEALTH_TIPS = DialogType("HealthTipsDialog", 4) {
        HealthTipsDialog.HealthTipsFragment(it)
    }

    /**
     * The private types are exposed through read-only getters that return the same instance each
     * time.
     */
    val schoolAge: DialogType
        get() = SCHOOL_AGE

    val policyContent: DialogType
        get() = POLICY_CONTENT

    val networkError: DialogType
        get() = NETWORK_ERROR

    val healthTips: DialogType
        get() = HEALTH_TIPS

}
