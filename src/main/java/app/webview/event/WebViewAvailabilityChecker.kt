/*
 * Treats WebView as available whenever the platform reports a current WebView provider package for
 * the context.
 */
package app.webview.event

import android.content.Context
import androidx.webkit.WebViewCompat

internal class WebViewAvailabilityChecker : WebViewChecker {

    override fun isWebViewAvailable(context: Context): Boolean =
        WebViewCompat.getCurrentWebViewPackage(context) != null
}
