/*
 * Adapts WebView chrome callbacks to a ChromeEventListener. JavaScript alert and confirm dialogs,
 * permission requests and file choosers go straight to the listener, and its return value becomes
 * the callback's result. Popup windows get a throwaway WebView, and that WebView's navigations go
 * to the listener instead of being loaded.
 */
package app.webview.event

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

internal class ChromeClient(@JvmField val client: ChromeEventListener) : WebChromeClient() {

    override fun getDefaultVideoPoster(): Bitmap? =
        super.getDefaultVideoPoster() ?: run {
            // When the platform supplies no poster, a blank 10x10 ARGB bitmap is returned, so the
            // result is never null.
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        val newPopup = WebView(view.context)
        // The popup never loads pages itself: each URL it tries to open goes to openPopupUrl, and
        // returning true stops the load.
        newPopup.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                client.openPopupUrl(url)
                return true
            }
        }
        (resultMsg.obj as WebView.WebViewTransport).webView = newPopup
        // Sending the message hands the new WebView back to the requesting WebView; returning true
        // reports that a window was created.
        resultMsg.sendToTarget()
        return true
    }

    /**
     * The flag tells the shared onJsDialog handler which kind of dialog this is: true for alert,
     * false for confirm.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean =
        client.onJsDialog(true, url, message, result)

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean =
        client.onJsDialog(false, url, message, result)

    override fun onPermissionRequest(request: PermissionRequest) {
        client.onPermissionRequest(request)
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean = client.onShowFileChooser(webView, filePathCallback, fileChooserParams)
}
