/*
 * Second page-facing interface over a JsMessageHandler, where each annotated method sends one
 * postMessage named after the method. Lifecycle signals such as pageReady or closeAd carry no
 * argument, and the other methods pass their string on without parsing or checking. So JSON from
 * presentDialog or startWebtraffic reaches the handler exactly as the page sent it. Calls arrive
 * on WebView's background bridge thread.
 */
package app.webbridge

import android.webkit.JavascriptInterface
import app.webview.event.JsMessageHandler

class WebViewBridge(private val onJSMessageHandler: JsMessageHandler) {

    @JavascriptInterface
    fun abort(context: String) {
        // The context string is forwarded as is, and an empty string still counts as an abort.
        onJSMessageHandler.postMessage("abort", context)
    }

    @JavascriptInterface
    fun adDidComplete() {
        onJSMessageHandler.postMessage("adDidComplete")
    }

    @JavascriptInterface
    fun closeAd() {
        onJSMessageHandler.postMessage("closeAd")
    }

    @JavascriptInterface
    fun endOMSession() {
        onJSMessageHandler.postMessage("endOMSession")
    }

    @JavascriptInterface
    fun pageReady() {
        onJSMessageHandler.postMessage("pageReady")
    }

    @JavascriptInterface
    fun payoutComplete() {
        onJSMessageHandler.postMessage("payoutComplete")
    }

    @JavascriptInterface
    fun presentDialog(presentDialogJsonString: String) {
        // The raw JSON is forwarded; parsing and any rejection of malformed input happen in the
        // handler.
        onJSMessageHandler.postMessage("presentDialog", presentDialogJsonString)
    }

    @JavascriptInterface
    fun setClosable(closable: Boolean) {
        // The flag becomes "true" or "false", since postMessage takes only strings here.
        onJSMessageHandler.postMessage("setClosable", closable.toString())
    }

    @JavascriptInterface
    fun setRecoveryPostParameters(params: String) {
        onJSMessageHandler.postMessage("setRecoveryPostParameters", params)
    }

    @JavascriptInterface
    fun setTrampoline(trampoline: String) {
        onJSMessageHandler.postMessage("setTrampoline", trampoline)
    }

    @JavascriptInterface
    fun startOMSession(sessionData: String) {
        onJSMessageHandler.postMessage("startOMSession", sessionData)
    }

    @JavascriptInterface
    fun startWebtraffic(webTrafficJsonString: String) {
        // As with presentDialog, the JSON string is passed on untouched for the handler to decode.
        onJSMessageHandler.postMessage("startWebtraffic", webTrafficJsonString)
    }
}
