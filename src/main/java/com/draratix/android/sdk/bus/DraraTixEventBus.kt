/*
 * Routes messages posted from a JavaScript engine to per-placement event streams for four topics:
 * banner, web view, browser and fullscreen. Each topic has its own PlacementBus, built from a
 * topic string, a parser that turns a placement name and a JSON string into a typed event, the
 * engine and the coroutine scope. The engine calls postUpdate with a topic, a placement, an
 * instance id and a payload. That call launches a coroutine, which picks the bus whose script
 * equals the topic and hands it the payload. Consumers read events through the four accessor
 * methods, which return whatever each bus's getFlow yields.
 */
package com.draratix.android.sdk.bus

import banner.BannerEvent
import app.browser.BrowserEvent
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.banner.BannerClickEventParser
import com.draratix.android.sdk.banner.BannerCloseEventParser
import com.draratix.android.sdk.banner.BannerErrorEventParser
import com.draratix.android.sdk.banner.BannerLoadEventParser
import com.draratix.android.sdk.banner.BannerOptionEventParser
import com.draratix.android.sdk.banner.BannerSimpleEventParser
import com.draratix.android.sdk.banner.BannerStateEventParser
import com.draratix.android.sdk.fullscreen.FullscreenCatalogReloadEventParser
import com.draratix.android.sdk.fullscreen.FullscreenClosableEventParser
import com.draratix.android.sdk.fullscreen.FullscreenCloseEventParser
import com.draratix.android.sdk.fullscreen.FullscreenErrorEventParser
import com.draratix.android.sdk.fullscreen.FullscreenLoadEventParser
import com.draratix.android.sdk.fullscreen.FullscreenNavigationEventParser
import com.draratix.android.sdk.fullscreen.FullscreenOptionEventParser
import com.draratix.android.sdk.fullscreen.FullscreenRecoveryEventParser
import com.draratix.android.sdk.fullscreen.FullscreenReloadEventParser
import com.draratix.android.sdk.fullscreen.FullscreenStateEventParser
import com.draratix.android.sdk.overlay.BrowserCloseEventParser
import com.draratix.android.sdk.overlay.BrowserNavigationEventParser
import com.draratix.android.sdk.overlay.BrowserPresentEventParser
import com.draratix.android.sdk.overlay.BrowserShareEventParser
import com.draratix.android.sdk.overlay.BrowserStateEventParser
import com.draratix.android.sdk.overlay.BrowserViewEventParser
import com.draratix.android.sdk.utility.DraraTixLog
import events.BusEvent
import events.EventBus
import events.EventParsers
import fullscreen.FullscreenEvent
import js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.i1_2
import kotlinx.coroutines.launch
import org.json.JSONObject
import webview.WebViewEvent
import webview.WebViewEventParser

/**
 * Implements EventBus and delegates CoroutineScope to the passed scope, so the launch in
 * postUpdate runs in that scope's context and is cancelled along with it.
 */
internal class DraraTixEventBus(
    jsEngine: JsEngine,
    private val scope: CoroutineScope
) : EventBus, CoroutineScope by scope {
    /**
     * Banner parser. The dedicated keys are checked first, in the order written, so a payload
     * carrying both loadAdSuccess and loadAdFailure yields LoadAdSuccess. Any exception from
     * parsing or from a missing field becomes a BusEvent.Error instead of escaping, so every
     * payload produces some event.
     */
    private val bannerFlow = PlacementBus(
        "EVENT_TOPIC.BANNER_PRESENTER",
        { placement, data ->
            try {
                // Throws on text that is not a JSON object, and the catch below turns that into an
                // error event.
                val jsonObject = JSONObject(data)
                // When no dedicated key and no shared parser matches, the error text is the fixed
                // message joined to the raw data with no separator, so {"x":1} gives No matching
                // events found{"x":1}.
                when {
                    jsonObject.has("loadAdSuccess") ->
                        BannerEvent.LoadAdSuccess(placement)
                    // getJSONObject and getString throw when loadAdFailure is not an object or has
                    // no error field, so a payload like {"loadAdFailure":{}} ends as a
                    // BusEvent.Error rather than LoadAdFailure.
                    jsonObject.has("loadAdFailure") ->
                        BannerEvent.LoadAdFailure(
                            placement,
                            jsonObject.getJSONObject("loadAdFailure").getString("error")
                        )
                    jsonObject.has("onAdClicked") ->
                        BannerEvent.AdClicked(placement)
                    jsonObject.has("notifyAdClosed") ->
                        BannerEvent.AdClosed(placement)
                    // The shared parsers are tried in order, the first match wins
                    else -> EventParsers.parseLoadEvent(placement, jsonObject, BannerLoadEventParser)
                        ?: EventParsers.parseClickEvent(placement, jsonObject, BannerClickEventParser)
                        ?: EventParsers.parseCloseEvent(placement, jsonObject, BannerCloseEventParser)
                        ?: EventParsers.parseErrorEvent(placement, jsonObject, BannerErrorEventParser)
                        ?: EventParsers.parseStateEvent(placement, jsonObject, BannerStateEventParser)
                        ?: EventParsers.parseSimpleEvent(placement, jsonObject, BannerSimpleEventParser)
                        ?: EventParsers.parseOptionEvent(placement, jsonObject, BannerOptionEventParser)
                        ?: BusEvent.Error(placement, "No matching events found$data")
                }
            } catch (exception: Exception) {
                // localizedMessage can be null, and orEmpty then gives an empty string, so the
                // error message is never null even when it carries no text.
                BusEvent.Error(placement, exception.localizedMessage.orEmpty())
            }
        },
        jsEngine,
        scope
    )

    /**
     * Web view payloads skip the inline key checks and go straight to
     * WebViewEventParser.parseEvent, so all parsing for this topic, including any error handling,
     * happens in that function.
     */
    private val webViewFlow = PlacementBus(
        "EVENT_TOPIC.WEB_VIEW_PRESENTER",
        WebViewEventParser::parseEvent,
        jsEngine,
        scope
    )

    /**
     * Browser parser, built like the banner one: dedicated keys first, then the shared parsers,
     * with any exception mapped to BusEvent.Error for the same placement.
     */
    private val browserFlow = PlacementBus(
        "EVENT_TOPIC.DRARATIX_BROWSER_PRESENTER",
        { placement, data ->
            try {
                val jsonObject = JSONObject(data)
                when {
                    jsonObject.has("closeBrowser") ->
                        BrowserEvent.CloseBrowserEvent(placement)
                    // All three fields are required. A missing enableBack, enableForward or title
                    // throws, and the payload becomes an error event instead of a navigation
                    // update.
                    jsonObject.has("navigationViewChange") ->
                        BrowserEvent.NavigationUiEvent(
                            placement,
                            jsonObject.getJSONObject("navigationViewChange").getBoolean("enableBack"),
                            jsonObject.getJSONObject("navigationViewChange").getBoolean("enableForward"),
                            jsonObject.getJSONObject("navigationViewChange").getString("title")
                        )
                    // The share payload must hold a data string inside openShareSheet. A bare
                    // {"openShareSheet":{}} throws and yields an error event.
                    jsonObject.has("openShareSheet") ->
                        BrowserEvent.ShareSheetEvent(
                            placement,
                            jsonObject.getJSONObject("openShareSheet").getString("data")
                        )
                    jsonObject.has("presentBrowserView") ->
                        BrowserEvent.PresentBrowserViewEvent(placement)
                    // The URL is read from a nested data object, so the payload needs
                    // presentationStateChange.data.url as well as from and to. Leaving out any of
                    // the three produces an error event.
                    jsonObject.has("presentationStateChange") ->
                        BrowserEvent.PresentationStateChangeEvent(
                            placement,
                            jsonObject.getJSONObject("presentationStateChange").getString("from"),
                            jsonObject.getJSONObject("presentationStateChange").getString("to"),
                            jsonObject.getJSONObject("presentationStateChange").getJSONObject("data").getString("url")
                        )
                    // The shared parsers are tried in order, the first match wins
                    else -> EventParsers.parseNavigationEvent(placement, jsonObject, BrowserNavigationEventParser)
                        ?: EventParsers.parseShareEvent(placement, jsonObject, BrowserShareEventParser)
                        ?: EventParsers.parseSimpleEvent(placement, jsonObject, BrowserPresentEventParser)
                        ?: EventParsers.parseErrorEvent(placement, jsonObject, BrowserCloseEventParser)
                        ?: EventParsers.parseStateEvent(placement, jsonObject, BrowserStateEventParser)
                        ?: EventParsers.parseOptionEvent(placement, jsonObject, BrowserViewEventParser)
                        ?: BusEvent.Error(placement, "No matching events found$data")
                }
            } catch (exception: Exception) {
                BusEvent.Error(placement, exception.localizedMessage.orEmpty())
            }
        },
        jsEngine,
        scope
    )

    /**
     * Fullscreen parser. It checks six dedicated keys before falling back to nine shared parsers,
     * and it follows the same exception-to-error rule as the other topics.
     */
    private val fullscreenFlow = PlacementBus(
        "EVENT_TOPIC.FULLSCREEN_AD_PRESENTER",
        { placement, data ->
            try {
                val jsonObject = JSONObject(data)
                when {
                    jsonObject.has("webViewLoadStarted") ->
                        FullscreenEvent.LoadStarted(
                            placement,
                            jsonObject.getJSONObject("webViewLoadStarted").getString("url")
                        )
                    jsonObject.has("webViewLoadFinished") ->
                        FullscreenEvent.LoadFinished(
                            placement,
                            jsonObject.getJSONObject("webViewLoadFinished").getString("url")
                        )
                    // message and url are required, but optInt returns 0 when code is absent or
                    // not numeric, so {"webViewError":{"message":"m","url":"u"}} gives a LoadError
                    // with code 0.
                    jsonObject.has("webViewError") ->
                        FullscreenEvent.LoadError(
                            placement,
                            jsonObject.getJSONObject("webViewError").getString("message"),
                            jsonObject.getJSONObject("webViewError").optInt("code"),
                            jsonObject.getJSONObject("webViewError").getString("url")
                        )
                    // url, params and query must all be present inside catalogFrameReload. If any
                    // one is missing, the whole payload becomes an error event.
                    jsonObject.has("catalogFrameReload") ->
                        FullscreenEvent.CatalogFrameReload(
                            placement,
                            jsonObject.getJSONObject("catalogFrameReload").getString("url"),
                            jsonObject.getJSONObject("catalogFrameReload").getString("params"),
                            jsonObject.getJSONObject("catalogFrameReload").getString("query")
                        )
                    jsonObject.has("setRecoveryParams") ->
                        FullscreenEvent.SetRecoveryParams(
                            placement,
                            jsonObject.getJSONObject("setRecoveryParams").getString("params")
                        )
                    // Both flags must be present. If either isClosable or disableDialog is
                    // missing, the payload becomes an error event rather than a SetClosable.
                    jsonObject.has("setClosable") ->
                        FullscreenEvent.SetClosable(
                            placement,
                            jsonObject.getJSONObject("setClosable").getBoolean("isClosable"),
                            jsonObject.getJSONObject("setClosable").getBoolean("disableDialog")
                        )
                    // The shared parsers are tried in order, the first match wins
                    else -> EventParsers.parseSimpleEvent(placement, jsonObject, FullscreenLoadEventParser)
                        ?: EventParsers.parseLoadEvent(placement, jsonObject, FullscreenErrorEventParser)
                        ?: EventParsers.parseClickEvent(placement, jsonObject, FullscreenStateEventParser)
                        ?: EventParsers.parseCloseEvent(placement, jsonObject, FullscreenOptionEventParser)
                        ?: EventParsers.parseErrorEvent(placement, jsonObject, FullscreenClosableEventParser)
                        ?: EventParsers.parseStateEvent(placement, jsonObject, FullscreenNavigationEventParser)
                        ?: EventParsers.parseNavigationEvent(placement, jsonObject, FullscreenRecoveryEventParser)
                        ?: EventParsers.parseShareEvent(placement, jsonObject, FullscreenReloadEventParser)
                        ?: EventParsers.parseOptionEvent(placement, jsonObject, FullscreenCloseEventParser)
                        ?: BusEvent.Error(placement, "No matching events found$data")
                }
            } catch (exception: Exception) {
                BusEvent.Error(placement, exception.localizedMessage.orEmpty())
            }
        },
        jsEngine,
        scope
    )

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so all four buses
     * are already built when this object is handed to the engine under the name HYPREventBus.
     */
    init {
        jsEngine.addJavascriptInterface(this, "HYPREventBus")
    }

    /**
     * The accessors only forward the placement name to the matching bus's getFlow. Any
     * per-placement selection or sharing of streams is done by PlacementBus.
     */
    override fun bannerEvents(placementName: String): i1_2<BannerEvent> =
        bannerFlow.getFlow(placementName)

    override fun browserEvents(placementName: String): i1_2<BrowserEvent> =
        browserFlow.getFlow(placementName)

    override fun webViewEvents(placementName: String): i1_2<WebViewEvent> =
        webViewFlow.getFlow(placementName)

    override fun fullscreenEvents(placementName: String): i1_2<FullscreenEvent> =
        fullscreenFlow.getFlow(placementName)

    /**
     * Returns true at once, before the launched coroutine has dispatched anything, so the result
     * does not show whether the topic matched or the payload parsed. Updates are handled
     * asynchronously on the delegated scope.
     */
    @RetainMethodSignature
    override fun postUpdate(
        topic: String,
        placementName: String,
        instanceId: String,
        data: String
    ): Boolean {
        launch {
            DraraTixLog.d("postUpdate for $topic and placement $placementName with data $data")
            // The topic is compared with each bus's script value in the order written, and the
            // first equal one receives the payload. An unknown topic is only logged, and its
            // payload is dropped without any event.
            when (topic) {
                bannerFlow.script ->
                    bannerFlow.postUpdate(placementName, instanceId, data)
                webViewFlow.script ->
                    webViewFlow.postUpdate(placementName, instanceId, data)
                browserFlow.script ->
                    browserFlow.postUpdate(placementName, instanceId, data)
                fullscreenFlow.script ->
                    fullscreenFlow.postUpdate(placementName, instanceId, data)
                else ->
                    DraraTixLog.d("Could not find flow for topic $topic and placement $placementName")
            }
        }
        return true
    }
}
