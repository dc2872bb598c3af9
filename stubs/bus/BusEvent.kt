/* Replacement for the web-ad SDK's bus event base (not served): an event keeps the name of the
 * placement or web view it is addressed to; ParseError keeps why a message could not be read. */
package bus

open class BusEvent(val name: String) {
    data class ParseError(val id: String, val message: String) : BusEvent(id)
}
