/* The web-ad SDK's listener of its WebChromeClient (not served), as ChromeClient calls it. */
package app.webview.event

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface ChromeEventListener {
    fun openPopupUrl(url: String)

    /** isAlert is true for an alert, false for a confirm. */
    fun onJsDialog(isAlert: Boolean, url: String, message: String, result: JsResult): Boolean

    fun onPermissionRequest(request: PermissionRequest)

    fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean
}
