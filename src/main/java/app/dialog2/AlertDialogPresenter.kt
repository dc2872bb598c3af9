/*
 * Shows a modal alert that the page asks for and routes the button the user picks back to the
 * page. showDialog maps each named button to its value and passes the names to the view. The view
 * calls onButtonClick, which posts that value through webViewPresenter. The view's onPause (after
 * showing) and onDestroy (after dismissal) are forwarded to adDialogPresenter.
 */
package app.dialog2

import android.content.Context
import app.model.PresentDialogParams

class AlertDialogPresenter(private val jsAlertDialogView: DialogView,
                           private val webViewPresenter: WebViewPresenter,
                           private val adDialogPresenter: AdDialogPresenter) : DialogPresenter {
    /**
     * Keyed by button name; holds only the buttons of the dialog currently shown.
     */
    private val buttonActions: MutableMap<String, String> = mutableMapOf()

    /**
     * Registers as the view's presenter so clicks and dismissals come back here; any view other
     * than an AlertDialogView makes this cast throw.
     */
    init {
        (jsAlertDialogView as AlertDialogView).presenter = this
    }

    override fun showDialog(context: Context, presentDialog: PresentDialogParams) {
        presentDialog.message ?: return
        presentDialog.buttons?.takeIf { it.isNotEmpty() } ?: return

        buttonActions.clear()
        // Duplicate names keep the last value and show as one button, and names reach the view in
        // insertion order.
        presentDialog.buttons.forEach { dialogButton ->
            dialogButton.name?.let { buttonActions[it] = dialogButton.value }
        }
        jsAlertDialogView.showDialog(context, presentDialog.title, presentDialog.message, buttonActions.keys.toList())
    }

    override fun onButtonClick(name: String) {
        val value = buttonActions[name]
        // Empty values are dropped, so a button with an empty value only closes the dialog.
        if (value != null && value.isNotEmpty()) {
            webViewPresenter.postMessage(value)
        }
    }

    override fun dismissDialog() {
        jsAlertDialogView.dismissDialog()
    }

    override fun onPause() {
        adDialogPresenter.onPause()
    }

    override fun onDestroy() {
        adDialogPresenter.onDestroy()
    }
}
