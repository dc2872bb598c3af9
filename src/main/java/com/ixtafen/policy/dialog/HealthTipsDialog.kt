/*
 * Shows a health-tips notice whose two buttons both confirm and close it. The inner builder holds
 * a HealthTipsListener, parks it in dialogInstance.listeners slot 2 on saveState and reattaches it
 * on restoreState. It logs a popup_window event when shown non-permanently, and hands the listener
 * and dialogFragment to each new dialog. Outside touches and key events cannot close it.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes
import peldemex.HealthTipsListener

class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var listener: HealthTipsListener? = null

    private var fragment: DialogCallback? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            //consume KeyEvent,避免点击back键或搜索键导致弹框消失
            true
        }
    }

    override fun onClick(v: View?) {
        listener?.onConfirm()
        fragment?.dismissDialog() ?: dismiss()
    }

    class HealthTipsFragment(context: Context) : BaseDialogBuilder(context, DialogTypes.healthTips) {

        private var listener: HealthTipsListener? = null

        fun setHealthTipsListener(listener: HealthTipsListener): HealthTipsFragment {
            this.listener = listener
            return this
        }

        override fun saveState(): Bundle {
            dialogInstance.listeners[2] = listener
            return super.saveState()
        }

        override fun onDialogShown(permanent: Boolean, dialog: Dialog) {
            // The event is logged only when permanent is false.
            if (!permanent) {
                EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "non_gametime"))
            }
            super.onDialogShown(permanent, dialog)
        }

        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.listeners[2] as? HealthTipsListener)?.let {
                setHealthTipsListener(it)
            }
            return super.restoreState(bundle)
        }

        override fun createDialog(bundle: Bundle): Dialog {
            return HealthTipsDialog(context).apply {
                fragment = dialogFragment
                // The listener is copied at creation, so a later setHealthTipsListener call does
                // not reach a dialog that is already built.
                listener = this@HealthTipsFragment.listener
            }
        }
    }

    companion object {
        private var healthTipsShown = DialogTypes.healthTips.isShowing
    }
}
