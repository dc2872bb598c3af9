package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Hosts a policy dialog in a DialogFragment, so that it outlives a recreation of its activity: the
 * builder's arguments are saved with the fragment, and a recreated fragment gets a new builder
 * from its dialog type.
 */
class DialogCallback() : DialogFragment() {
    /**
     * Null on a fragment the framework recreated, until onCreate rebuilds it from the saved type.
     */
    private var builder: DialogBuilder? = null
    private var dialogType: DialogType? = null
    /**
     * False only before the first show; onDialogShown receives it as recreated.
     */
    private var shown = false

    /**
     * Only this constructor sets the builder; the framework recreates the fragment through the
     * no-arg one.
     */
    constructor(builder: DialogBuilder, dialogType: DialogType) : this() {
        this.builder = builder
        this.dialogType = dialogType
    }

    fun show(manager: FragmentManager) {
        // The type name doubles as the fragment tag.
        show(manager, dialogType?.type)
    }

    /**
     * Closes the dialog on a button's answer.
     */
    fun dismissDialog() {
        // Allowing state loss lets a button close the dialog even after the activity has saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type is found by name in a static registry, which holds only types built in this
        // process.
        if (builder == null && savedInstanceState != null) {
            val type = DialogType.find(savedInstanceState.getString("DialogType"))
            builder = type?.factory?.invoke(requireContext())
            dialogType = type
            builder?.restoreState(savedInstanceState.getBundle("DialogArguments"))
            // Makes onDialogShown report this show as a recreation.
            shown = true
        }
        // A fragment whose dialog type is unknown cannot be rebuilt.
        val type = dialogType ?: return dismissAllowingStateLoss()
        isCancelable = type.cancelable
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return builder?.create() ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        builder?.onDialogShown(shown, dialog)
        // Every later start also reports recreated as true.
        shown = true
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Tells the builder whether a configuration change caused the dismissal.
        builder?.onDialogDismissed(activity?.isChangingConfigurations == true, dialog)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no builder nothing is saved, so a recreation finds no type and dismisses itself.
        val arguments = builder?.saveState() ?: return
        arguments.putBoolean("supportInstanceStateTag", true)
        outState.putBundle("DialogArguments", arguments)
        outState.putString("DialogType", dialogType?.type)
    }

    /**
     * Builds one kind of dialog and keeps the state that a recreation needs.
     */
    interface DialogBuilder {
        fun create(): Dialog

        fun saveState(): Bundle

        fun restoreState(state: Bundle?): Boolean

        fun onDialogDismissed(recreated: Boolean, dialog: DialogInterface)

        fun onDialogShown(recreated: Boolean, dialog: Dialog)
    }

    /**
     * A kind of dialog: its name, its builder factory and whether it is showing. Callbacks that
     * cannot be saved in a Bundle are parked in listeners; a type with no slots of its own (an
     * exit confirmation) keeps them in its parent's.
     */
    class DialogType(val type: String, slotCount: Int, val factory: (Context) -> DialogBuilder) {
        var parent: String? = null
        var cancelable = true
        var isShowing = false
        private val slots = arrayOfNulls<Any>(slotCount)

        /**
         * A type with no slots borrows its parent's array; with no parent or an unknown one it
         * gets its own empty array.
         */
        val listeners: Array<Any?>
            get() = if (slots.isEmpty()) find(parent)?.listeners ?: slots else slots

        init {
            // A later type with the same name replaces this one in find.
            types[type] = this
        }

        companion object {
            private val types = HashMap<String, DialogType>()

            fun find(type: String?): DialogType? = types[type]
        }
    }
}
