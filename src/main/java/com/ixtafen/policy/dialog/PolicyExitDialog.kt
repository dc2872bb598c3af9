/*
 * Shows a second prompt after the user declines the privacy policy, with text chosen by publish
 * area. "Back" reopens PolicyDialog with the same accept callback, span converter and bundle.
 * "Exit" calls onDecline, clears the stored listeners and resets the privacy dialog's showing
 * flag. The inner builder keeps the callback and converter in dialogInstance.listeners slots 2 and
 * 3 across state save/restore. createDialog must settle publishArea before calling setupViews,
 * because the content view and texts are only set there.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes
import peldemex.AcceptCallback
import peldemex.ViewClickListener

/**
 * 提示拒绝隐私政策的二次弹窗
 */
class PolicyExitDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    /**
     * Its Boolean result decides whether a click closes the dialog.
     */
    private var list: ViewClickListener? = null
    private var fragment: DialogCallback? = null

    /**
     * This starts from the SDK version, and createDialog may replace it from the bundle before
     * setupViews runs.
     */
    private var publishArea = EwPolicySDK.getVersion()

    /**
     * This is not called from init, so a dialog built without it has no content view and no button
     * handlers.
     */
    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)
        // For example, publishArea 1 picks ew_policy_exit_policy_confirm_title, while any other
        // value such as 2 picks the _gp variant. The same choice applies to all four texts.
        val isDomesticArea = publishArea == 1

        (findViewById<View>(R.id.ew_exit_confirm_title) as TextView).setText(
            if (isDomesticArea) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp)
        (findViewById<View>(R.id.ew_exit_confirm_desc) as TextView).setText(
            if (isDomesticArea) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp)
        (findViewById<View>(R.id.ew_policy_back) as TextView).setText(
            if (isDomesticArea) R.string.ew_policy_back else R.string.ew_policy_back_gp)
        (findViewById<View>(R.id.ew_policy_exit) as TextView).setText(
            if (isDomesticArea) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp)
        val viewBack = findViewById<View?>(R.id.ew_policy_back)
        viewBack?.setOnClickListener(this)
        val viewExit = findViewById<View?>(R.id.ew_policy_exit)
        viewExit?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            //consume KeyEvent,避免点击back键或搜索键导致弹框消失
            true
        }
    }

    override fun onClick(v: View?) {
        // The dialog closes only when the listener returns true. The listener built in
        // createDialog returns true for every click.
        if (list?.onClick(v) == true) {
            fragment?.dismissDialog() ?: dismiss()
        }
    }

    class PolicyExitFragment(context: Context) : BaseDialogBuilder(context, DialogTypes.exitConfirmPolicy) {
        private var listener: AcceptCallback? = null
        private var spanListener: ((URLSpan) -> URLSpan?)? = null
        fun setListener(listener: AcceptCallback?): PolicyExitFragment {
            this.listener = listener
            return this
        }

        fun setSpanConverter(converter: ((URLSpan) -> URLSpan?)?): PolicyExitFragment {
            spanListener = converter
            return this
        }

        override fun saveState(): Bundle {
            dialogInstance.listeners[2] = listener
            dialogInstance.listeners[3] = spanListener
            return super.saveState()
        }

        /**
         * The safe casts leave a field unchanged when its slot is null or does not match.
         */
        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.listeners[2] as? AcceptCallback)?.let { setListener(it) }
            (dialogInstance.listeners[3] as? (URLSpan) -> URLSpan?)?.let { setSpanConverter(it) }
            return super.restoreState(bundle)
        }

        override fun createDialog(bundle: Bundle): PolicyExitDialog {
            // Local copies are taken so that the click handler uses the values present when the
            // dialog was built.
            val listener = listener
            val spanListener = spanListener
            val list = object : ViewClickListener {
                override fun onClick(v: View?): Boolean {
                    when (v?.id) {
                        R.id.ew_policy_back -> {
                            // The flag is reset before a fresh PolicyDialog is shown with the same
                            // bundle, which carries PublishArea.
                            DialogTypes.privatePolicy.isShowing = false
                            PolicyDialog.PolicyDialogBuilder(context).apply {
                                listener?.let { setListener(it) }
                                spanListener?.let { setSpanConverter(it) }
                                addArguments(bundle).show()
                            }
                        }
                        R.id.ew_policy_exit -> {
                            listener?.onDecline()
                            // This clears the stored listeners only after onDecline, so a later
                            // restoreState reattaches nothing.
                            dialogInstance.listeners.fill(null)
                            DialogTypes.privatePolicy.isShowing = false
                        }
                    }
                    return true
                }
            }
            return PolicyExitDialog(context).apply {
                fragment = dialogFragment
                // A PublishArea already in the bundle wins. Otherwise the current value is written
                // into it. For example, a first build with version 1 stores 1, and a rebuild from
                // that bundle uses 1 even if getVersion() now differs.
                if (bundle.containsKey("PublishArea")) {
                    publishArea = bundle.getInt("PublishArea", EwPolicySDK.getVersion())
                } else {
                    bundle.putInt("PublishArea", publishArea)
                }
                this.list = list
                // This runs last, once publishArea and list are both set.
                setupViews()
            }
        }
    }
}
