/*
 * Keeps one shared flow per placement name, created on first request, and turns posted identifier
 * and data pairs into events through the factory. Each event is emitted on its placement's flow
 * from a coroutine in the given scope. Events the factory returns as unknown are logged, not
 * emitted. The script is evaluated by the JS engine once, on first read.
 */
package com.draratix.android.sdk.bus

import events.BusEvent
import com.draratix.android.sdk.utility.DraraTixLog
import js.JsEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class PlacementBus<T>(
    private val script: String,
    private val factoryMethod: (String, String) -> BusEvent,
    jsEngine: JsEngine,
    private val scope: CoroutineScope
) : CoroutineScope by scope {
    /**
     * Evaluated on the first getScript call and cached; a non-string result throws
     * ClassCastException at that call.
     */
    private val lazyScript by lazy { jsEngine.secureEval(script) as String }
    /**
     * A name maps to the same flow for the life of the bus, so posters and collectors meet on it.
     */
    private val placements = mutableMapOf<String, MutableSharedFlow<T>>()

    fun getScript() : String = lazyScript
    fun getFlow(placementName: String): SharedFlow<T> =
        placements.getOrPut(placementName) { MutableSharedFlow<T>() }

    fun postUpdate(
        placementName: String,
        identifier: String,
        data: String
    ) {
        // The cast holds because getFlow only ever stores MutableSharedFlow instances.
        val flow = getFlow(placementName) as MutableSharedFlow<T>
        // MutableSharedFlow() has no replay or buffer, so emit waits for current subscribers and
        // an event posted with none is dropped.
        launch {
            val event = factoryMethod(
                identifier,
                data
            )
            if (event is BusEvent.Unknown) {
                DraraTixLog.d(
                    """
                Unknown parsing event:
                  identifier: $identifier
                  data:  $data
                  message:  ${event.message}
              """
                )
            } else {
                @Suppress("UNCHECKED_CAST")
                flow.emit(event as T)
            }
        }
    }
}
