/*
 * Sends an event in one of two forms: a name with a parameter map that may be null, or a name with
 * a ready-made string payload.
 */
package reporting

interface EventReporter {
    fun sendEvent(eventName: String, params: Map<String, Any?>?)

    fun sendPayload(eventName: String, payload: String)
}
