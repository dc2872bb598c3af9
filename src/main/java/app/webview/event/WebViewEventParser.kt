/*
 * Turns a JSON string into one bus event by checking its top-level keys in a fixed order. The
 * first key found decides the event type. That key's nested object supplies the fields. Malformed
 * JSON or a missing required field ends in a ParseError carrying the exception message. JSON with
 * none of the known keys ends in a ParseError carrying the raw input.
 */
package app.webview.event

import utils.JsonUtils
import bus.BusEvent
import org.json.JSONObject

/**
 * Key order sets precedence: a payload with both "loadUrl" and "navigateBack" becomes a
 * LoadUrlEvent, because "loadUrl" is checked first.
 */
fun parseEvent(id: String, data: String): BusEvent {
    try {
        val json = JSONObject(data)
        when {
            json.has("scriptExecution") -> {
                // A missing "batch" array throws and is reported as a ParseError by the catch
                // below.
                val batch = json.getJSONObject("scriptExecution").getJSONArray("batch")
                // The array is pre-filled and then overwritten in order, so a batch of ["a()",
                // "b()"] yields two scripts in that order.
                val scripts = Array(batch.length()) { "" }
                for (i in 0 until batch.length()) {
                    scripts[i] = batch.getString(i)
                }
                return WebViewEvent.ScriptExecution(id, scripts)
            }
            json.has("permissionResponse") -> {
                // Both permissionId and granted are required; if either is absent, no event is
                // built.
                val permissionId =
                    json.getJSONObject("permissionResponse").getInt("permissionId")
                val granted =
                    json.getJSONObject("permissionResponse").getBoolean("granted")
                return WebViewEvent.PermissionResponse(id, granted, permissionId)
            }
            json.has("loadUrl") -> {
                val url = json.getJSONObject("loadUrl").getString("url")
                // Unlike url, the user agent is optional, so the event may carry null here.
                val userAgent =
                    JsonUtils.optString(json.getJSONObject("loadUrl"), "userAgent")

                return WebViewEvent.LoadUrlEvent(id, url, userAgent)
            }
            json.has("loadData") -> {
                val data = json.getJSONObject("loadData").getString("data")
                val url = json.getJSONObject("loadData").getString("url")
                val mimeType = json.getJSONObject("loadData").getString("mimeType")
                val encoding = json.getJSONObject("loadData").getString("encoding")
                // The fields are read in a different order from the constructor's parameters,
                // where url comes before data.
                return WebViewEvent.LoadDataEvent(id, url, data, mimeType, encoding)
            }
            // For this key and the five after it, only the key's presence counts; its value is
            // never read.
            json.has("navigateBack") -> {
                return WebViewEvent.NavigateBack(id)
            }
            json.has("navigateForward") -> {
                return WebViewEvent.NavigateForward(id)
            }
            json.has("addJavascriptInterface") -> {
                return WebViewEvent.AddJavascriptInterface(id)
            }
            json.has("removeJavascriptInterface") -> {
                return WebViewEvent.RemoveJavascriptInterface(id)
            }
            json.has("pauseJSExecution") -> {
                return WebViewEvent.PauseJavascriptExecution(id)
            }
            json.has("resumeJSExecution") -> {
                return WebViewEvent.ResumeJavascriptExecution(id)
            }
            json.has("imageCaptured") -> {
                val url = json.getJSONObject("imageCaptured").getString("url")
                return WebViewEvent.ImageCaptured(id, url)
            }
            json.has("updateWebViewConfig") -> {
                // Every setting below is required, so one missing or mistyped field turns the
                // whole update into a ParseError.
                val jsObj = json.getJSONObject("updateWebViewConfig")
                val scrollable = jsObj.getBoolean("isWebViewScrollable")
                val bounceEnabled = jsObj.getBoolean("isWebViewScrollBounceEnabled")
                val allowPinchGesture = jsObj.getBoolean("allowsPinchGesture")
                val linkPreview = jsObj.getBoolean("allowsLinkPreview")
                val javascriptEnabled = jsObj.getBoolean("javaScriptEnabled")
                val domStorageEnabled = jsObj.getBoolean("domStorageEnabled")
                val loadWithOverviewMode = jsObj.getBoolean("loadWithOverviewMode")
                val useWideViewPort = jsObj.getBoolean("useWideViewPort")
                val displayZoomControls = jsObj.getBoolean("displayZoomControls")
                val builtInZoomControls = jsObj.getBoolean("builtInZoomControls")
                val supportMultiWindow = jsObj.getBoolean("supportsMultipleWindows")
                // The alpha part is prefixed to the colour value
                val backgroundColor =
                    jsObj.getString("alpha") + jsObj.getString("backgroundColor")
                val customUserAgent = jsObj.getString("customUserAgent")
                val playbackRequiresUserAction = jsObj.getBoolean("playbackRequiresUserAction")

                return WebViewEvent.WebViewConfigUpdate(
                    id,
                    scrollable,
                    bounceEnabled,
                    allowPinchGesture,
                    linkPreview,
                    javascriptEnabled,
                    domStorageEnabled,
                    loadWithOverviewMode,
                    useWideViewPort,
                    displayZoomControls,
                    builtInZoomControls,
                    supportMultiWindow,
                    backgroundColor,
                    customUserAgent,
                    playbackRequiresUserAction
                )
            }
        }
    } catch (e: Exception) {
        // Some exceptions have no message, so an empty string is used in that case.
        return BusEvent.ParseError(id, e.localizedMessage ?: "")
    }
    // Reached only when no known key matched. The input is appended with no separator, so "{}"
    // gives "No matching events found{}".
    return BusEvent.ParseError(id, "No matching events found" + data)
}
