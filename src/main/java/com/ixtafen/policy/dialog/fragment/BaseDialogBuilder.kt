/*
 * Provides the shared lifecycle for the policy dialogs. Subclasses build a Dialog from one
 * arguments bundle, and this class adds window flags, keeps the showing state on the DialogType,
 * and saves or restores that bundle. show hosts the builder in a DialogCallback fragment when the
 * context is a FragmentActivity; otherwise it shows a plain dialog. saveState parks the listeners
 * in the type's listener slots, and restoreState reads them back from there.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnDismissListener
import android.content.DialogInterface.OnShowListener
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity

abstract class BaseDialogBuilder(
        protected val context: Context,
        protected val dialogInstance: DialogCallback.DialogType
) : DialogCallback.DialogBuilder {

    private var dismissListener: OnDismissListener? = null
    private var showListener: OnShowListener? = null

    protected var dialogFragment: DialogCallback? = null
        private set
    /**
     * Holds every setting that subclasses read in createDialog; saveState returns this same
     * bundle.
     */
    protected val arguments: Bundle = Bundle()

    override fun create(): Dialog {
        val dialog = createDialog(arguments)
        // The flags are added after the subclass builds the dialog, so every builder's window gets
        // them.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return dialog
    }

    abstract fun createDialog(arguments: Bundle): Dialog

    override fun saveState(): Bundle {
        // Listeners cannot go into the bundle, so they are parked on the dialog type
        dialogInstance.listeners[0] = dismissListener
        // Slot 0 holds the dismiss listener and slot 1 the show listener, and restoreState reads
        // the same slots.
        dialogInstance.listeners[1] = showListener
        return arguments
    }

    override fun onDialogDismissed(recreated: Boolean, dialog: DialogInterface) {
        // A dismissal caused by recreation skips the listener and leaves isShowing set, so the
        // listener fires only on a real close.
        if (!recreated) {
            dismissListener?.onDismiss(dialog)
            dialogInstance.isShowing = false
        }
    }

    override fun onDialogShown(recreated: Boolean, dialog: Dialog) {
        showListener?.onShow(dialog)
        dialogInstance.isShowing = true
    }

    override fun restoreState(state: Bundle?): Boolean {
        // Restores only a bundle whose supportInstanceStateTag is true; otherwise it returns false
        // and leaves the builder unchanged.
        if (state == null || !state.getBoolean("supportInstanceStateTag", false)) {
            return false
        }

        (dialogInstance.listeners[0] as? OnDismissListener)?.let {
            setOnDismissListener(it)
        }

        (dialogInstance.listeners[1] as? OnShowListener)?.let {
            setOnShowListener(it)
        }

        // Saved values are merged over the current arguments, so restored keys win.
        arguments.putAll(state)
        return true
    }

    fun addArguments(args: Bundle): BaseDialogBuilder {
        arguments.putAll(args)
        return this
    }

    protected open fun setOnDismissListener(listener: OnDismissListener): BaseDialogBuilder {
        dismissListener = listener
        return this
    }

    protected open fun setOnShowListener(listener: OnShowListener): BaseDialogBuilder {
        showListener = listener
        return this
    }

    fun show() {
        if (context is FragmentActivity) {
            // When the tag is set, a second show while the type is already showing is dropped, so
            // no duplicate fragment is added.
            if (arguments.getBoolean("supportInstanceStateTag", false) && dialogInstance.isShowing) return
            DialogCallback(this, dialogInstance).also { dialogFragment = it }.show(context.supportFragmentManager)
        } else {
            // Without a FragmentActivity the dialog is shown directly, with no fragment to save or
            // restore its state.
            create().show()
        }
    }

    companion object
}
