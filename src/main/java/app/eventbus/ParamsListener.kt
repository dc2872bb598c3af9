/*
 * Receives a named event with its parameters, whose values may be null.
 */
package app.eventbus

interface ParamsListener {
    fun onEvent(eventName: String, params: Map<String, Any?>)
}
