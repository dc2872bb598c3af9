package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogTypes
import peldemex.AuthStateCallback
import peldemex.ConditionChecker

/**
 * Stand-in for the real-name (ID card) authentication dialog, an identity service that is not
 * rebuilt here: it asks nothing, reports that the user cancelled and closes at once.
 */
class RealNameAuthDialog {
    /**
     * Why an authentication failed.
     */
    class AuthFailedMsg(val message: String)

    class AuthDialogBuilder(context: Context) : BaseDialogBuilder(context, DialogTypes.realNameAuth) {
        private var cancelListener: AuthStateCallback? = null

        fun setCancelListener(listener: AuthStateCallback): AuthDialogBuilder {
            cancelListener = listener
            return this
        }

        fun setSkipProvider(provider: ConditionChecker): AuthDialogBuilder {
            return this
        }

        override fun createDialog(arguments: Bundle): Dialog {
            return Dialog(context).apply {
                setOnShowListener {
                    cancelListener?.onCancel()
                    dismiss()
                }
            }
        }
    }
}
