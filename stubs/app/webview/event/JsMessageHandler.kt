/* The web-ad SDK's handler of page-script messages (not served), as its bridges call it: an event
 * name, with or without its text argument. */
package app.webview.event

interface JsMessageHandler {
    fun postMessage(name: String)

    fun postMessage(name: String, data: String)
}
