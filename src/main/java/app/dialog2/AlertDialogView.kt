/*
 * Builds and shows a non-cancelable AlertDialog with up to three titled buttons and reports back
 * to the presenter. A click dismisses the dialog, then passes the button title to onButtonClick.
 * Dismissal clears the stored dialog and calls onDestroy, and a completed show calls onPause.
 */
package app.dialog2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import app.services.DialogClickWrapper

/**
 * View class to show a dialog for [DialogPresenter]
 */
class AlertDialogView : DialogView {
    private var dialog: AlertDialog? = null
    /**
     * Must be assigned through presenter before showDialog or any click, or reading it throws.
     */
    private lateinit var dialogPresenter: DialogPresenter

    override var presenter: Any
        get() = dialogPresenter
        set(presenter) {
            this.dialogPresenter = presenter as DialogPresenter
        }

    override fun showDialog(context: Context, title: String?, message: String, buttonTitles: List<String>) {
        val wrappers = mutableListOf<DialogClickWrapper>()

        // With setCancelable(false), back presses and outside taps do not close the dialog, so
        // only a button or dismissDialog does.
        dialog = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false).create()
        buttonTitles.forEachIndexed { index, buttonTitle ->
            // AlertDialog has three button slots: -1 positive, -2 negative, -3 neutral
            if (index < 3) {
                val clickListener = DialogInterface.OnClickListener { dialogInterface, _ -> onButtonClicked(dialogInterface, buttonTitle) }
                val wrapper = DialogClickWrapper(clickListener)
                wrappers.add(wrapper)
                // Index 0 goes to slot -1, 1 to -2 and 2 to -3; titles after the third are
                // ignored.
                dialog!!.setButton(-index - 1, buttonTitle, wrapper)
            }
        }

        dialog!!.apply {
            setOnDismissListener { onDismiss() }
            show()
        }

        wrappers.forEach { it.clearOnWindowDetach(dialog) }
        dialogPresenter.onPause()
    }

    private fun onButtonClicked(dialogInterface: DialogInterface, name: String) {
        dialogInterface.dismiss()
        dialogPresenter.onButtonClick(name)
    }

    override fun dismissDialog() {
        // Does nothing when no dialog is showing, since onDismiss has cleared it.
        dialog?.dismiss()
    }

    private fun onDismiss() {
        dialog = null
        dialogPresenter.onDestroy()
    }
}
