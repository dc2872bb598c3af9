/*
 * Shows a full-screen dialog whose WebView renders policy HTML built from a policy config, with a
 * close button. Callers set options on the nested Builder, which stores them in its arguments
 * bundle. createDialog reads each key back from that bundle into the config and then builds the
 * views, so the HTML reflects every key that is present. The Builder logs a popup event on a first
 * show and passes listeners through to the base builder.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes

internal class PolicyContentDialog private constructor(context: Context)
    : Dialog(context, R.style.EwPolicyFullScreenDialog) {
    private var dialogFragment: DialogCallback? = null
    /**
     * createDialog changes this config before setupViews reads it through buildContent.
     */
    private val config = EwPolicySDK.newPolicyBuilder(context)

    private fun setupViews() {
        setContentView(R.layout.ew_policy_content)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener { onCloseClicked(it) }
        // The HTML is rendered once here, so a config change after setupViews does not reach the
        // page.
        findViewById<WebView>(R.id.ew_policy_content)!!.loadDataWithBaseURL(null, config.buildContent(), "text/html", "UTF-8", null)
    }

    private fun onCloseClicked(view: View?) {
        // Closes through the fragment callback when one is set; when there is none, the dialog
        // dismisses itself.
        dialogFragment?.dismissDialog() ?: dismiss()
    }

    internal class Builder(context: Context)
        : BaseDialogBuilder(context, DialogTypes.policyContent) {

        override fun createDialog(bundle: Bundle): Dialog {
            val dialog = PolicyContentDialog(context)

            // Each key is applied only if present, so the getInt defaults below never take effect;
            // an absent key leaves the config as newPolicyBuilder made it.
            if (bundle.containsKey("PolicyTextColor")) {
                dialog.config.setForeColor(bundle.getInt("PolicyTextColor", 0x3D3D3D))
            }

            if (bundle.containsKey("PolicyBgColor")) {
                dialog.config.setBgColor(bundle.getInt("PolicyBgColor", Color.WHITE))
            }

            if (bundle.containsKey("PolicyAccount")) {
                val no = bundle.getInt("PolicyAccount", 0)
                var account: EwPolicySDK.PolicyAccount?  = null
                // Searches linearly by No_. For example, a stored 2 picks the constant whose No_
                // is 2, and a number that matches none leaves the account unset instead of
                // failing.
                for (acc in EwPolicySDK.PolicyAccount.values()) {
                    if (acc.No_ == no) {
                        account = acc
                        break
                    }
                }
                if (account != null) dialog.config.setPolicyAccount(account)
            }

            // Both keys must be present. PolicyIsCNAccount is optional and counts as false when
            // missing.
            if (bundle.containsKey("PolicyCustomAccount") && bundle.containsKey("PolicyEmail")) {
                val account: String = bundle.getString("PolicyCustomAccount", "")
                val email: String = bundle.getString("PolicyEmail", "")
                val isCNAccount: Boolean = bundle.getBoolean("PolicyIsCNAccount", false)
                dialog.config.setAccountInfo(account, email, isCNAccount)
            }

            if (bundle.containsKey("PolicyContentType")) {
                dialog.config.setPolicyType(bundle.getInt("PolicyContentType", 1))
            }

            // Must run last, because buildContent reads the config filled in above.
            dialog.setupViews()
            return dialog
        }

        public override fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            super.setOnDismissListener(listener)
            return this
        }

        fun setPolicyAccount(account: EwPolicySDK.PolicyAccount): Builder {
            arguments.putInt("PolicyAccount", account.No_)
            return this
        }

        fun setContentType(contentType: Int): Builder {
            arguments.putInt("PolicyContentType", contentType)
            return this
        }

        override fun onDialogShown(recreated: Boolean, dialog: Dialog) {
            // Logs only on a first show, so a dialog rebuilt after recreation is not counted
            // twice.
            if (!recreated) {
                EwEventSDK.DefaultEventPlatform.logEvent(context, "popup_window", mapOf("popup_id" to "PolicyContent"))
            }
            super.onDialogShown(recreated, dialog)
        }
    }
}
