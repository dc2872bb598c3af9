/*
 * Defines the messages that can be sent over the bus to drive a web view, as a sealed hierarchy
 * under BusEvent, each built from a JSON payload by parseEvent. Every subtype passes its id up to
 * BusEvent, so receivers can match a message to its source. The data classes compare by value.
 */
package app.webview.event

import bus.BusEvent

sealed class WebViewEvent(id: String) : BusEvent(id) {

    /**
     * A plain class rather than a data class, so two instances are equal only when they are the
     * same object, even if their script arrays match.
     */
    class ScriptExecution(id: String, val scripts: Array<String>) : WebViewEvent(id)

    data class LoadUrlEvent(
        val id: String,
        val url: String,
        val userAgent: String?
    ) : WebViewEvent(id)

    data class LoadDataEvent(
        val id: String,
        val url: String,
        val data: String,
        val mimeType: String,
        val encoding: String
    ) : WebViewEvent(id)

    data class NavigateBack(val id: String) : WebViewEvent(id)

    data class NavigateForward(val id: String) : WebViewEvent(id)

    data class AddJavascriptInterface(val id: String) : WebViewEvent(id)

    data class RemoveJavascriptInterface(val id: String) : WebViewEvent(id)

    data class PauseJavascriptExecution(val id: String) : WebViewEvent(id)

    data class ResumeJavascriptExecution(val id: String) : WebViewEvent(id)

    data class PermissionResponse(val id: String, val granted: Boolean, val permissionId: Int) :
        WebViewEvent(id)

    data class ImageCaptured(val id: String, val url: String) : WebViewEvent(id)

    /**
     * backgroundColor holds the alpha string followed by the colour string, joined by the parser.
     */
    data class WebViewConfigUpdate(
        val id: String,
        val scrollable: Boolean,
        val bounceEnable: Boolean,
        val allowPinchGesture: Boolean,
        val linkPreview: Boolean,
        val javascriptEnabled: Boolean,
        val domStorageEnabled: Boolean,
        val loadWithOverviewMode: Boolean,
        val useWideViewPort: Boolean,
        val displayZoomControls: Boolean,
        val builtInZoomControls: Boolean,
        val supportMultiWindow: Boolean,
        val backgroundColor: String,
        val customUserAgent: String,
        val playbackRequiresUserAction: Boolean
    ) : WebViewEvent(id)

    /**
     * A placeholder event with no payload.
     */
    class EmptyEvent : WebViewEvent("") {
        companion object {
            /**
             * A single shared instance, created once, so callers need not allocate a new empty
             * event.
             */
            val EMPTY = EmptyEvent()
        }
    }
}
