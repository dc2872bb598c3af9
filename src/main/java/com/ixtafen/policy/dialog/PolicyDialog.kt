/*
 * Builds and runs the privacy-policy consent dialog, whose accept and disagree buttons lead to a
 * callback, a toast or a follow-up exit dialog. PolicyDialogBuilder.createDialog reads the builder
 * arguments bundle into the dialog's fields, installs one click listener for both buttons, then
 * calls initViews, which inflates the layout and applies those fields. The agreement checkbox is
 * used only when publishArea is 1; an unticked box blocks accept and makes a background view
 * blink, timed through a main-looper Handler whose callback is the dialog. The builder keeps the
 * listener and span converter across saveState and restoreState in dialogInstance.listeners slots
 * 2 and 3.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.storage.PersistentFlags
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.BaseDialogBuilder
import com.ixtafen.policy.dialog.fragment.DialogCallback
import com.ixtafen.policy.dialog.fragment.DialogTypes
import com.ixtafen.policy.util.PointFEvaluator
import com.ixtafen.policy.util.PolicyStateManager
import com.ixtafen.policy.util.PolicyToast
import com.ixtafen.policy.util.SafeURLSpan
import n8.PolicyDialogSize
import peldemex.AcceptCallback

class PolicyDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), Handler.Callback {
    /**
     * Defaults to EwPolicySDK.getVersion(); createDialog overrides it with the "PublishArea"
     * argument when present, and the value 1 selects the layout and checkbox behaviour.
     */
    private var publishArea = EwPolicySDK.getVersion()
    /**
     * When set, dismissal goes through this fragment instead of calling dismiss on the dialog
     * directly.
     */
    private var fragment: DialogCallback? = null
    private var clickListener: View.OnClickListener? = null
    private var spanConverter: ((URLSpan) -> URLSpan?)? = null
    /**
     * Time of the last "tick the box" toast, used to show it at most once every 2000 ms.
     */
    private var lastToastTime: Long = 0
    private var disagreeState = DisagreeState.OnLineCtrl
    private var checkBoxVisible = false
    /**
     * Starts true and is forced back to true whenever the checkbox is hidden, so accept is never
     * blocked in that case.
     */
    private var checkBoxChecked = true
    private var checkBackground: View? = null
    /**
     * Both the handler and the animator are created on the first blocked accept and reused; the
     * handler posts to this dialog's handleMessage.
     */
    private var handler: Handler? = null
    private var animator: ObjectAnimator? = null

    /**
     * Must run after createDialog has copied the arguments into the fields, because it reads
     * publishArea, checkBoxVisible, checkBoxChecked and disagreeState.
     */
    private fun initViews() {
        var area = publishArea
        // Checkbox only when publishArea is 1; for example area 2 with CheckBoxVisible true still
        // gives false.
        checkBoxVisible = area == 1 && checkBoxVisible
        if (!checkBoxVisible) {
            checkBoxChecked = true
        }
        area = publishArea
        val layoutId: Int
        val desc: Int
        when (area) {
            1 -> {
                layoutId = R.layout.ew_policy_dialog_private_policy
                desc = R.string.ew_policy_private_policy_msg
            }
            else -> {
                layoutId = R.layout.ew_policy_dialog_private_policy_gp
                desc = R.string.ew_policy_pp_footer
            }
        }
        // Content must be set before any findViewById below, or every lookup returns null.
        setContentView(layoutId)
        val accept = findViewById<View>(R.id.ew_policy_accept)
        val disagree = findViewById<View>(R.id.ew_policy_disagree)
        // The same listener serves both buttons and tells them apart by view id.
        accept?.setOnClickListener(clickListener)
        disagree?.setOnClickListener(clickListener)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { di, keyCode, event -> blockBackKey(di, keyCode, event) }
        findViewById<TextView>(R.id.ew_policy_private_policy_msg)?.run {
            movementMethod = LinkMovementMethod.getInstance()
            text = (fromHtml(context.resources.getString(desc).replace("ew://ixtafen.com".toRegex(), "ew://${context.packageName}")) as SpannableStringBuilder).let {
                it.getSpans(0, it.length, URLSpan::class.java).forEach { span ->
                    if (span != null) {
                        it.replaceUrlSpan(span)
                    }
                }
                it
            }
        }
        if (checkBoxVisible) {
            (accept?.parent as? ConstraintLayout)?.let {
                val lp = it.layoutParams
                if (lp is ConstraintLayout.LayoutParams) {
                    // Reduces the button row's top margin to a third to make room for the
                    // checkbox, e.g. 48 px becomes 16 px (integer division).
                    lp.topMargin /= 3
                    it.layoutParams = lp
                }
            }
            findViewById<TextView>(R.id.ew_policy_check_text)?.run {
                movementMethod = LinkMovementMethod.getInstance()
                text = (fromHtml(context.resources.getString(R.string.ew_policy_private_policy_checkbox_text).replace("ew://ixtafen.com".toRegex(), "ew://${context.packageName}")) as SpannableStringBuilder).let {
                    it.getSpans(0, it.length, URLSpan::class.java).forEach { span ->
                        if (span != null) {
                            it.replaceUrlSpan(span)
                        }
                    }
                    it
                }
            }
            findViewById<View>(R.id.ew_policy_check)?.run {
                isSelected = checkBoxChecked
                visibility = View.VISIBLE
                setOnClickListener {
                    toggleCheckBox(it)
                }
            }
            findViewById<View>(R.id.ew_policy_check_bg)?.let {
                // The highlight behind the checkbox stays hidden until the blink animation's start
                // listener makes it visible.
                it.visibility = View.INVISIBLE
                checkBackground = it
            }
        }
        val gdpr = PointFEvaluator.isLargeScreen(context)
        val cookie = PointFEvaluator.isPortrait(context)
        if (accept != null && disagree != null) {
            // The bottom placement of the disagree button is allowed only when neither cookie nor
            // gdpr is true.
            layoutDisagreeButtons(accept, disagree, disagreeState, !cookie && !gdpr)
        }
        if (!cookie) {
            // Limit the description's height so that it fits above the buttons on screen
            findViewById<View>(R.id.ew_desc)?.let {
                val parent = it.parent
                val lp = it.layoutParams
                // Returns from initViews entirely if the description is not a ScrollView inside a
                // ConstraintLayout, which is safe only because this is the last step.
                if (it !is ScrollView || parent !is ConstraintLayout || lp !is ConstraintLayout.LayoutParams) {
                    return
                }
                val anchor = if (publishArea == 1) R.id.ew_policy_check else R.id.ew_buttons
                findViewById<View>(anchor) ?: return
                // Uses the landscape width inside this branch, since cookie is false here.
                val dialogWidth = context.resources.getDimension(if (cookie) R.dimen.ew_policy_dialog_width else R.dimen.ew_policy_dialog_land_width).toInt()
                // Screen height minus status bar, e.g. 2000 px with an 80 px bar gives 1920 px.
                val dialogHeight = context.resources.displayMetrics.heightPixels - PointFEvaluator.getStatusBarHeight(context)
                val maxHeight = lp.matchConstraintMaxHeight
                // Temporarily lets the scroll view stretch down to the anchor (checkbox or button
                // row) so a measurement at full dialog size shows how much height fits above it.
                lp.height = 0
                lp.matchConstraintMaxHeight = 0
                lp.bottomToTop = anchor
                parent.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                val widthSpec = View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(dialogHeight, View.MeasureSpec.EXACTLY)
                parent.measure(widthSpec, heightSpec)
                // The measured height is combined with the original max height through
                // PolicyDialogSize.tighterMaxHeight, and then wrap content and the unset anchor
                // constraint are restored so the view only grows up to that limit.
                lp.matchConstraintMaxHeight = PolicyDialogSize.tighterMaxHeight(maxHeight, it.measuredHeight)
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                parent.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                lp.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            }
        }
    }

    /**
     * Ticking the box cancels pending blink messages and any running blink; the cancel listener
     * then hides the highlight.
     */
    private fun toggleCheckBox(v: View) {
        v.isSelected = !v.isSelected
        checkBoxChecked = v.isSelected
        if (checkBoxChecked) {
            handler?.removeMessages(0)
            animator?.let {
                if (it.isRunning) {
                    it.cancel()
                }
            }
        }
    }

    /**
     * Returns true only when the box is ticked. Otherwise it toasts (throttled), cancels any
     * running blink and queues two start messages. The first blink starts 1500 ms after the tap
     * and runs 1300 ms to 2800 ms, and the second starts at 4300 ms. Each blocked tap queues two
     * more messages; a message arriving while a blink is running does nothing.
     */
    private fun checkAgreementOrHint(): Boolean {
        if (checkBoxChecked) {
            return true
        }
        val now = System.currentTimeMillis()
        if (now - lastToastTime > 2000L) {
            PolicyToast.showShortToast(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = now
        }
        val view = checkBackground
        view ?: return false
        // Alpha goes 0→1→0→1→0→1→0 over 1300 ms, so the highlight flashes three times and ends
        // transparent.
        val animator = (animator ?: ObjectAnimator.ofFloat(view, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).apply {
            duration = 1300L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator) {
                }

                override fun onAnimationEnd(v: Animator) {
                    view.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(v: Animator) {
                    view.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(v: Animator) {
                    // Starting from alpha 0 before making the view visible avoids a flash at full
                    // opacity.
                    view.alpha = 0f
                    view.visibility = View.VISIBLE
                }

            })
        }).apply {
            if (isRunning) {
                this.cancel()
            }
        }
        val handler = handler ?: Handler(Looper.getMainLooper(), this).also { handler = it }
        this.animator = animator
        handler.sendEmptyMessageDelayed(0, 1500L)
        handler.sendEmptyMessageDelayed(0, 4300L)
        return false
    }

    private fun fromHtml(html: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    /**
     * Keeps start, end and flags of the original link. If spanConverter is null, returns null or
     * returns a span equal to the original, the link becomes a SafeURLSpan with the same url;
     * otherwise the converter's span is used. The new span is set before the old one is removed.
     */
    private fun SpannableStringBuilder.replaceUrlSpan(span: URLSpan) {
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        val flags = getSpanFlags(span)
        val converted = spanConverter?.invoke(span) ?: span
        val safe = if (converted == span) SafeURLSpan(span.url) else converted
        setSpan(safe, start, end, flags)
        removeSpan(span)
    }

    /**
     * Resolves OnLineCtrl from the remote "ew_policy_disagree_state" integer (default OnBottom's
     * number), and any number that matches no other state falls back to OnLeft. OnBottom then
     * becomes OnLeft when show is false. For example, a remote OnBottom on a large screen yields
     * OnLeft. States other than OnLeft and Invisible keep the inflated layout. Both buttons must
     * have ConstraintLayout params, or the casts throw.
     */
    private fun layoutDisagreeButtons(yes: View, no: View, state: DisagreeState, show: Boolean) {
        var state2 = state
        if (state2 == DisagreeState.OnLineCtrl) {
            val i = EwConfigSDK.getRemoteSource().getIntValue("ew_policy_disagree_state", DisagreeState.OnBottom.No_)
            DisagreeState.values().find {
                it.No_ == i && it != DisagreeState.OnLineCtrl
            }?.let {
                state2 = it
            } ?: let {
                state2 = DisagreeState.OnLeft
            }
        }
        if (!show && state2 == DisagreeState.OnBottom) {
            state2 = DisagreeState.OnLeft
        }
        when (state2) {
            DisagreeState.OnLeft -> {
                // OnLeft chains disagree to the left of accept with weights 1:2, so accept takes
                // two thirds of the width left after the 12 dp gap.
                val lp1 = yes.layoutParams as ConstraintLayout.LayoutParams
                val lp2 = no.layoutParams as ConstraintLayout.LayoutParams
                lp1.setMargins(0, 0, 0, 0)
                lp1.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                lp1.leftToRight = R.id.ew_policy_disagree
                lp1.horizontalWeight = 2f
                yes.layoutParams = lp1
                lp2.width = 0
                lp2.topToBottom = ConstraintLayout.LayoutParams.UNSET
                lp2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                lp2.rightToRight = ConstraintLayout.LayoutParams.UNSET
                lp2.rightToLeft = R.id.ew_policy_accept
                lp2.horizontalWeight = 1f
                lp2.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                val margin = (12 * context.resources.displayMetrics.density).toInt()
                lp2.setMargins(0, 0, margin, 0)
                no.layoutParams = lp2
                no.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            DisagreeState.Invisible -> {
                no.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Only what=0 is ever posted; every message starts the blink unless it is already running, and
     * all messages are reported handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        animator?.let {
            if (!it.isRunning) {
                it.start()
            }
        }
        return true
    }

    // Consumes every key event so the dialog cannot be closed with the back key
    private fun blockBackKey(di: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    class PolicyDialogBuilder: BaseDialogBuilder {

        private var listener: AcceptCallback? = null
        private var spanConverter: ((URLSpan) -> URLSpan?)? = null

        constructor(contextActivity: FragmentActivity): super(contextActivity, DialogTypes.privatePolicy)

        constructor(context: Context): super(context, DialogTypes.privatePolicy)

        /**
         * Also stores "PolicyIsCNAccount", which is true only for area 1.
         */
        fun setPublishArea(area: Int): PolicyDialogBuilder {
            arguments.putInt("PublishArea", area)
            arguments.putBoolean("PolicyIsCNAccount", area == 1)
            return this
        }

        fun setSpanConverter(func: (URLSpan) -> URLSpan?): PolicyDialogBuilder {
            spanConverter = func
            return this
        }

        fun setCheckBoxVisible(visible: Boolean): PolicyDialogBuilder {
            arguments.putBoolean("CheckBoxVisible", visible)
            return this
        }

        fun setDisagreeState(state: DisagreeState): PolicyDialogBuilder {
            arguments.putInt("DisagreeState", state.No_)
            return this
        }

        fun setDisagreeAction(action: DisagreeAction): PolicyDialogBuilder {
            arguments.putInt("DisagreeAction", action.No_)
            return this
        }

        fun setListener(listener: AcceptCallback): PolicyDialogBuilder {
            this.listener = listener
            return this
        }

        /**
         * Clears the showing mark of the exit-confirm type, then opens the exit dialog with the
         * same listener, converter and arguments.
         */
        private fun launchDialog(listener: AcceptCallback?, spanListener: ((URLSpan) -> URLSpan?)?) {
            DialogTypes.exitConfirmPolicy.isShowing = false
            PolicyExitDialog.PolicyExitFragment(context)
                .setListener(listener)
                .setSpanConverter(spanListener)
                .addArguments(arguments)
                .show()
        }

        /**
         * The listener and converter are kept in dialogInstance.listeners slots 2 and 3 rather
         * than in the bundle, and the current tick state is saved so a recreated dialog keeps it.
         */
        override fun saveState(): Bundle {
            dialogInstance.listeners[2] = listener
            dialogInstance.listeners[3] = spanConverter
            (dialogFragment?.dialog as? PolicyDialog)?.let {
                arguments.putBoolean("CheckBoxChecked", it.checkBoxChecked)
            }
            return super.saveState()
        }

        /**
         * Stops pending and running blinks so none fires after dismissal.
         */
        override fun onDialogDismissed(isDecline: Boolean, dialog: DialogInterface) {
            if (dialog is PolicyDialog) {
                dialog.handler?.removeMessages(0)
                dialog.animator?.let {
                    if (it.isRunning) {
                        it.cancel()
                    }
                }
            }
            super.onDialogDismissed(isDecline, dialog)
        }

        /**
         * Reads back the slots written by saveState; anything of the wrong type is ignored.
         */
        override fun restoreState(bundle: Bundle?): Boolean {
            (dialogInstance.listeners[2] as? AcceptCallback)?.let {
                setListener(it)
            }
            (dialogInstance.listeners[3] as? ((URLSpan) -> URLSpan?))?.let {
                setSpanConverter(it)
            }
            return super.restoreState(bundle)
        }

        /**
         * Translates the arguments bundle into dialog fields and wires the buttons before
         * initViews runs. The state flags object named "policy_state" is shared by the accept path
         * and the first-show logging.
         */
        override fun createDialog(bundle: Bundle): PolicyDialog {
            val dialog = PolicyDialog(context)
            dialog.fragment = dialogFragment
            val state = PersistentFlags(context, "policy_state")
            // Captured by the click listener, so each dialog instance has its own double-tap
            // window.
            var lastClickTime = 0L
            var disagreeAction = DisagreeAction.OnLineCtrl
            if (bundle.containsKey("PublishArea")) {
                dialog.publishArea = bundle.getInt("PublishArea", EwPolicySDK.getVersion())
            } else {
                // Writing the default back keeps the area fixed across later saves and recreation.
                bundle.putInt("PublishArea", dialog.publishArea)
            }
            if (bundle.containsKey("DisagreeState")) {
                val i = bundle.getInt("DisagreeState", DisagreeState.OnLineCtrl.No_)
                // OnLineCtrl is excluded here, so an explicit setDisagreeState(OnLineCtrl) or an
                // unknown number becomes OnLeft, and only a missing key leaves remote control in
                // place.
                DisagreeState.values().find { it.No_ == i && it != DisagreeState.OnLineCtrl }?.let {
                    dialog.disagreeState = it
                } ?: let {
                    dialog.disagreeState = DisagreeState.OnLeft
                }
            }
            if (bundle.containsKey("DisagreeAction")) {
                val i = bundle.getInt("DisagreeAction", DisagreeAction.OnLineCtrl.No_)
                // Likewise, an explicit OnLineCtrl or unknown action becomes ShowDialog; a missing
                // key keeps OnLineCtrl.
                disagreeAction = DisagreeAction.values().find { it.No_ == i && it!= DisagreeAction.OnLineCtrl} ?: DisagreeAction.ShowDialog
            }
            // Can only turn the checkbox on; initViews still drops it unless publishArea is 1.
            if (bundle.containsKey("CheckBoxVisible") && bundle.getBoolean("CheckBoxVisible")) {
                dialog.checkBoxVisible = true
            }
            if (bundle.containsKey("CheckBoxChecked")) {
                dialog.checkBoxChecked = bundle.getBoolean("CheckBoxChecked")
            }
            val listener = listener
            dialog.spanConverter = spanConverter
            dialog.clickListener = View.OnClickListener {
                when(it?.id) {
                    R.id.ew_policy_accept -> {
                        // A blocked accept logs an invalid click and returns before the dismissal
                        // at the end, so the dialog stays open.
                        if (!dialog.checkAgreementOrHint()) {
                            EwEventSDK.getInstance().logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                            return@OnClickListener
                        }
                        EwEventSDK.getInstance().logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                        // Sets flag 1 on the policy state and hands the state to the current
                        // PolicyStateManager before notifying the listener, and the stored
                        // listeners are then cleared so saveState cannot carry them on.
                        state.setFlags(1)
                        PolicyStateManager.current().restoreState(state)
                        listener?.onAccept()
                        dialogInstance.listeners.fill(null)
                    }
                    R.id.ew_policy_disagree -> {
                        // Resolves OnLineCtrl from the remote "ew_policy_disagree_action" integer
                        // at click time, with ShowDialog as the default and fallback.
                        var action = if (disagreeAction == DisagreeAction.OnLineCtrl) {
                            val i = EwConfigSDK.getRemoteSource().getIntValue("ew_policy_disagree_action", DisagreeAction.ShowDialog.No_)
                            DisagreeAction.values().find {a ->
                                a.No_ == i && a != DisagreeAction.OnLineCtrl
                            } ?: DisagreeAction.ShowDialog
                        }else {
                            disagreeAction
                        }
                        // The double-tap toast is only used for area 1; other areas get the exit
                        // dialog instead.
                        if (dialog.publishArea != 1 && action == DisagreeAction.ShowToast) {
                            action = DisagreeAction.ShowDialog
                        }
                        when(action) {
                            DisagreeAction.Exit -> {
                                listener?.onDecline()
                                dialogInstance.listeners.fill(null)
                            }
                            DisagreeAction.ShowDialog -> {
                                // Copies the current tick state and all arguments so the exit
                                // dialog can restore this dialog as it was.
                                bundle.putBoolean("CheckBoxChecked", dialog.checkBoxChecked)
                                arguments.putAll(bundle)
                                launchDialog(listener, spanConverter)
                            }
                            DisagreeAction.ShowToast -> {
                                val now = System.currentTimeMillis()
                                val passed = now - lastClickTime
                                // Double-tap to decline: the toast tap records lastClickTime. A
                                // tap 300 ms later is ignored, a tap 1000 ms later declines, and a
                                // tap 2500 ms later shows the toast again and restarts the window.
                                // Only declining falls through to dismissal.
                                if (passed in 400..2000) {
                                    listener?.onDecline()
                                    dialogInstance.listeners.fill(null)
                                }else {
                                    if (lastClickTime == 0L || passed > 2000L) {
                                        lastClickTime = now
                                        PolicyToast.showShortToast(context, R.string.ew_policy_exit_policy_tip)
                                    }
                                    return@OnClickListener
                                }
                            }
                            else -> {
                            }
                        }
                    }
                    else -> {
                    }
                }
                // Reached after accept, Exit, ShowDialog, a ShowToast decline and any other action
                // or view id.
                dialog.fragment?.dismissDialog() ?: dialog.dismiss()
            }
            dialog.initViews()
            var result = "non_first_time"
            // result changes to "first_time" only if trySetFlags runs this block for flag 8;
            // either value is logged with the popup event.
            state.trySetFlags(8L) {
                result = "first_time"
                true
            }
            val map = HashMap<String, Any>()
            map["popup_id"] = "privacy"
            map["flags"] = result
            EwEventSDK.getInstance().logEvent(context, "popup_window", map)
            return dialog
        }

    }

}
