package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes
import com.ixtafen.policy.util.PolicyHttpUtil
import peldemex.SimpleCallback

class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var listener: SimpleCallback? = null
    private var fragment: DialogCallback? = null

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Only these two views get this handler, and any click ends in the dismiss below.
        when (v?.id) {
            R.id.ew_policy_i_know -> listener?.onCancel()
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.getEventPlatform().logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                val intent = Intent(Settings.ACTION_SETTINGS)
                context.startActivity(intent)
                // onConfirm runs after startActivity has been called.
                listener?.onConfirm()
            }
        }
        fragment?.dismissDialog() ?: dismiss()
    }

    class NetworkErrorFragment(context: Context) :
        BaseDialogBuilder(context, DialogTypes.networkError) {

        private var listener: SimpleCallback? = null

        fun setListener(listener: SimpleCallback): NetworkErrorFragment {
            this.listener = listener
            return this
        }

        /**
         * When connected, this returns true and shows nothing. When offline, it calls show() and
         * then returns false, so the caller can skip its network work.
         */
        fun isNetworkAvailable(): Boolean {
            return if (PolicyHttpUtil.isConnected(context)) {
                true
            } else {
                show()
                false
            }
        }

        override fun onDialogDismissed(permanent: Boolean, dialog: DialogInterface) {
            super.onDialogDismissed(permanent, dialog)
        }

        override fun onDialogShown(permanent: Boolean, dialog: Dialog) {
            // The popup_window event is logged only for non-permanent shows.
            if (!permanent) {
                EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "networkError"))
            }
            super.onDialogShown(permanent, dialog)
        }

        /**
         * The return type is narrowed so that chained calls keep access to setListener and
         * isNetworkAvailable.
         */
        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): NetworkErrorFragment {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        override fun setOnShowListener(onShowListener: DialogInterface.OnShowListener): NetworkErrorFragment {
            super.setOnShowListener(onShowListener)
            return this
        }

        override fun saveState(): Bundle {
            // restoreState reads the same index, so the two must stay in step.
            dialogInstance.listeners[2] = listener
            return super.saveState()
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.listeners[2] as? SimpleCallback)?.let {
                setListener(it)
            }
            return super.restoreState(bundle)
        }

        override fun createDialog(bundle: Bundle): Dialog {
            return NetworkErrorDialog(context).apply {
                fragment = dialogFragment
                // The callback is copied once when the dialog is built.
                listener = this@NetworkErrorFragment.listener
            }
        }

    }

    companion object {
        private var networkErrorFlag = false
        private var networkErrorTracking = DialogTypes.networkError.isShowing

        fun setFlag(flag: Boolean) {
            networkErrorFlag = flag
        }
    }
}
