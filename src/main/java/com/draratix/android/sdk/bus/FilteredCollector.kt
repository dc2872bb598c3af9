/*
 * Runs a coroutine in the given scope that collects a shared flow and passes each event to a
 * listener when its name passes a filter, and cancel stops that coroutine.
 */
package com.draratix.android.sdk.bus

import events.BusEvent
import events.EventCollector
import events.EventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

// filtered Event Collector: forwards events whose name is blank or equals the identifier
class FilteredCollector<T : BusEvent>(
    private val flow: SharedFlow<T>,
    private val scope: CoroutineScope
) : EventCollector<T>, CoroutineScope by scope {

    private var job: Job? = null
    override fun collect(eventListener: EventListener<T>, identifier: String?) {
        // The job is kept so cancel can stop collection; a SharedFlow never completes, so this
        // coroutine runs until cancelled or its scope ends.
        job = launch {
            flow.collect(EventFilterCollector(eventListener, identifier))
        }
    }

    override fun cancel() {
        job?.cancel()
        job = null
    }

    private class EventFilterCollector<T : BusEvent>(
        private val eventListener: EventListener<T>,
        private val identifier: String?
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            // Example: with identifier "a", names "" and "a" reach the listener and "b" is
            // dropped; a null identifier lets only blank names through.
            if (value.name.isBlank() || value.name == identifier) eventListener(value)
        }
    }
}
