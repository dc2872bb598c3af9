/* The web-ad SDK's web-view availability check type (not served). */
package app.webview.event

import android.content.Context

interface WebViewChecker {
    fun isWebViewAvailable(context: Context): Boolean
}
