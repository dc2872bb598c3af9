/*
 * Exposes methods that page JavaScript can call, each forwarding one postMessage to the
 * JsMessageHandler under the method's own name, plus its argument as a string where it has one.
 * WebView runs these calls on its own background thread, not the main thread.
 */
package app.webbridge

import android.webkit.JavascriptInterface
import app.webview.event.JsMessageHandler
import org.json.JSONObject

class NativeBridge(private val onJSMessageHandler: JsMessageHandler) {

    @JavascriptInterface
    fun close() {
        onJSMessageHandler.postMessage("close")
    }

    @JavascriptInterface
    fun createCalendarEvent(params: String) {
        onJSMessageHandler.postMessage("createCalendarEvent", params)
    }

    @JavascriptInterface
    fun open(url: String) {
        onJSMessageHandler.postMessage("open", url)
    }

    @JavascriptInterface
    fun playVideo(url: String) {
        onJSMessageHandler.postMessage("playVideo", url)
    }

    @JavascriptInterface
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
        // Both values become JSON strings, so (true, "portrait") gives
        // {"allowOrientationChange":"true","forceOrientationChange":"portrait"}.
        val result = JSONObject(mapOf(
                "allowOrientationChange" to allowOrientationChange.toString(),
                "forceOrientationChange" to forceOrientation
        )).toString()
        onJSMessageHandler.postMessage("setOrientationProperties", result)
    }

    @JavascriptInterface
    fun storePicture(uri: String) {
        onJSMessageHandler.postMessage("storePicture", uri)
    }

    @JavascriptInterface
    fun useCustomClose(useCustomClose: Boolean) {
        // The flag reaches the handler as the text "true" or "false".
        onJSMessageHandler.postMessage("useCustomClose", useCustomClose.toString())
    }
}
