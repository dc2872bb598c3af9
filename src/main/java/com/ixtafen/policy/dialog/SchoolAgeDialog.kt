/*
 * Shows a notice that cannot be cancelled, with an HTML message filled in with an age. The iap
 * flag picks which of two strings is used. The Builder takes both values from its arguments bundle
 * and writes the defaults back when they are absent, so the saved state always carries them; only
 * then does it build the views. Only the two buttons close it, because outside touches are ignored
 * and every key is swallowed.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes

internal class SchoolAgeDialog private constructor(context: Context)
    : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var dialogFragment: DialogCallback? = null
    /**
     * These defaults apply when the bundle lacks Age or IAP, and createDialog copies them into the
     * bundle in that case.
     */
    private var age = 8
    private var iap = false

    private fun setupViews() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event -> consumeKey(dialog, keyCode, event) }
        val msg = findViewById<TextView>(R.id.ew_policy_school_age_msg)!!
        // Needed so that links in the HTML message respond to taps.
        msg.movementMethod = LinkMovementMethod.getInstance()
        // Either string is a format that receives age, so with the default 8 the message shows 8.
        val msgId = if (iap) R.string.ew_policy_school_age_msg_iap else R.string.ew_policy_school_age_msg
        msg.text = fromHtml(context.resources.getString(msgId, age)) as SpannableStringBuilder
    }

    @Suppress("DEPRECATION")
    private fun fromHtml(source: String): CharSequence {
        // From API 24 an explicit mode is passed; below that the older single-argument call is
        // used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(source)
        }
    }

    private fun consumeKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Swallow every key, so the back key cannot close the dialog
        return true
    }

    override fun onClick(view: View?) {
        // Both buttons close the dialog the same way: through the fragment callback when it is
        // set, otherwise directly.
        dialogFragment?.dismissDialog() ?: dismiss()
    }

    internal class Builder(context: Context)
        : BaseDialogBuilder(context, DialogTypes.schoolAge) {

        override fun createDialog(bundle: Bundle): Dialog {
            val dialog = SchoolAgeDialog(context)

            // The base builder's saveState returns this same bundle, so writing the default back
            // lets a recreated dialog see the same values.
            if (bundle.containsKey("Age")) {
                dialog.age = bundle.getInt("Age", 8)
            } else {
                bundle.putInt("Age", dialog.age)
            }

            if (bundle.containsKey("IAP")) {
                dialog.iap = bundle.getBoolean("IAP", false)
            } else {
                bundle.putBoolean("IAP", dialog.iap)
            }

            dialog.setupViews()
            return dialog
        }

        public override fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            super.setOnDismissListener(listener)
            return this
        }

        override fun onDialogShown(recreated: Boolean, dialog: Dialog) {
            // Only first shows are logged. The base call then fires the show listener and marks
            // the type as showing.
            if (!recreated) {
                EwEventSDK.DefaultEventPlatform.logEvent(context, "popup_window", mapOf("popup_id" to "schoolAge"))
            }
            super.onDialogShown(recreated, dialog)
        }
    }
}
