/*
 * Forwards WebView page events to a PageEventListener. On every page start and finish, it also
 * reports a snapshot of navigation state: back/forward availability, current index and URL, host,
 * title and all history URLs. Errors from both the legacy and the resource-based callbacks are
 * flattened into description, code-as-string and URL strings. Request interception and URL
 * overriding are left entirely to the listener.
 */
package app.webview.event

import android.graphics.Bitmap
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebBackForwardList
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.MalformedURLException
import java.net.URL

internal class PageClient(@JvmField val client: PageEventListener) : WebViewClient() {

    /**
     * Copies the back-forward list once, so the index, current item and URL list passed to
     * onHistoryChanged all come from the same snapshot.
     */
    fun reportNavigationState(view: WebView) {
        val hostname: String? =
            try {
                URL(view.url).host
            } catch (ex: MalformedURLException) {
                // If the URL cannot be parsed as a java.net.URL, the raw URL text itself is
                // reported as the hostname.
                view.url
            }

        val webBackForwardList: WebBackForwardList = view.copyBackForwardList()
        // populate a list of urls in the back forward list
        val backForwardHistory = arrayListOf<String>()
        val size: Int = webBackForwardList.size
        var i = 0
        // The size check keeps the do-while from reading index 0 of an empty list; with size 3,
        // the URLs at indices 0, 1 and 2 are added in that order.
        if (size > 0) {
            do {
                backForwardHistory.add(webBackForwardList.getItemAtIndex(i).url)
                i++
            } while (i < size)
        }

        client.onHistoryChanged(
            view.canGoBack(),
            view.canGoForward(),
            webBackForwardList.currentIndex,
            webBackForwardList.currentItem?.url,
            hostname,
            view.title,
            backForwardHistory
        )
    }

    override fun onPageFinished(view: WebView, url: String) {
        client.onPageFinished(url)
        // The listener's page callback runs first, so onHistoryChanged always follows
        // onPageStarted or onPageFinished for the same load.
        reportNavigationState(view)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        client.onPageStarted(url)
        reportNavigationState(view)
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // This legacy overload passes the failing URL supplied by the platform.
        client.onReceivedError(description, errorCode.toString(), failingUrl)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // This overload reports the WebView's current URL; toString turns a null URL into the text
        // "null".
        client.onReceivedError(
            error.description.toString(),
            error.errorCode.toString(),
            view.url.toString(),
        )
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        DraraTixLog.d("onRenderProcessGone for ${view?.hashCode()}")
        client.onRenderProcessGone()
        // Returning true marks the render-process loss as handled, so the app keeps running
        // instead of being terminated with it.
        return true
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        client.shouldInterceptRequest(request.url.toString(), request.url.scheme, request.isForMainFrame)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        client.shouldOverrideUrlLoading(request.url.toString(), request.isForMainFrame)
}
