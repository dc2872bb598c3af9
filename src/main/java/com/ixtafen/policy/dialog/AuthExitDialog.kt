/*
 * Shows a confirmation dialog when the user tries to leave real-name authentication. "Continue"
 * reopens RealNameAuthDialog with the same bundle and listeners. "Exit" may record an
 * un-authenticated user property, notifies the exit callback, clears the stored listeners and
 * resets the real-name dialog's showing flag. The inner builder keeps both callbacks in
 * dialogInstance.listeners across saveState/restoreState. createDialog wires the shared click
 * listener and the dialogFragment into a new dialog that ignores outside touches and key events.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes
import peldemex.AuthStateCallback
import peldemex.ConditionChecker

class AuthExitDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var clickListener: View.OnClickListener? = null
    private var fragment: DialogCallback? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, _, _ ->
            // 消耗KeyEvent,避免点击back键或搜索键导致弹框消失
            true
        }
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
        // The builder's click listener runs first. With no fragment attached, the elvis falls back
        // to the Dialog's own dismiss().
        fragment?.dismissDialog() ?: dismiss()
    }

    class AuthExitFragment(context: Context) :
        BaseDialogBuilder(context, DialogTypes.exitConfirm) {

        private var exitListener: AuthStateCallback? = null
        private var realNameListener: ConditionChecker? = null

        fun setExitListener(exitListener: AuthStateCallback?): AuthExitFragment {
            this.exitListener = exitListener
            return this
        }

        fun setRealNameListener(realNameListener: ConditionChecker?): AuthExitFragment {
            this.realNameListener = realNameListener
            return this
        }

        override fun saveState(): Bundle {
            // Indices 2 and 3 must match the ones restoreState reads back.
            dialogInstance.listeners[2] = exitListener
            dialogInstance.listeners[3] = realNameListener
            return super.saveState()
        }

        /**
         * The safe casts leave a field unchanged when its slot is null or holds another type.
         */
        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.listeners[2] as? AuthStateCallback)?.let { setExitListener(it) }
            (dialogInstance.listeners[3] as? ConditionChecker)?.let { setRealNameListener(it) }
            return super.restoreState(bundle)
        }

        override fun createDialog(bundle: Bundle): AuthExitDialog {
            // The exit callback is captured when the dialog is built, while realNameListener is
            // read when the click happens.
            val listener = exitListener
            val clickListener = View.OnClickListener { v ->
                when (v?.id) {
                    R.id.ew_policy_continue -> {
                        DialogTypes.realNameAuth.isShowing = false
                        RealNameAuthDialog
                            .AuthDialogBuilder(context)
                            .apply {
                                listener?.let { setCancelListener(it) }
                                realNameListener?.let { setSkipProvider(it) }
                                addArguments(bundle).show()
                            }
                    }
                    R.id.ew_policy_exit -> {
                        // The default is false, so auth_mode becomes UnAuth unless the caller put
                        // CloseAuthMode=true in the bundle.
                        if(!bundle.getBoolean("CloseAuthMode", false)){
                            EwEventSDK.getEventPlatform().setUserProperty(
                                context,
                                "auth_mode",
                                EwPolicySDK.AuthMode.UnAuth.name
                            )
                        }
                        listener?.onConfirm()
                        // This clears the stored listeners only after onConfirm, so a later
                        // restoreState finds nothing to reattach.
                        dialogInstance.listeners.fill(null)
                        DialogTypes.realNameAuth.isShowing = false
                    }
                }
            }
            return AuthExitDialog(context).apply {
                // onClick closes the dialog through this fragment whenever it is set.
                fragment = dialogFragment
                this.clickListener = clickListener
            }
        }
    }
}
