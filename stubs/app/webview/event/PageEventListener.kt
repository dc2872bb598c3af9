/* The web-ad SDK's listener of its WebViewClient (not served), as PageClient calls it. */
package app.webview.event

import android.webkit.WebResourceResponse

interface PageEventListener {
    fun onHistoryChanged(
        canGoBack: Boolean,
        canGoForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: List<String>
    )

    fun onPageStarted(url: String)

    fun onPageFinished(url: String)

    fun onReceivedError(description: String, errorCode: String, url: String)

    fun onRenderProcessGone()

    fun shouldInterceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse?

    fun shouldOverrideUrlLoading(url: String, isMainFrame: Boolean): Boolean
}
