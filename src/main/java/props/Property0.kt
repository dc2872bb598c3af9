/*
 * Read-only property needing no receiver: both the property and its getter are zero-argument
 * functions that return the value.
 */
package props

import kotlin.jvm.functions.Function0 as ValueSupplier

interface Property0<V>: PropertyDescriptor<V>, ValueSupplier<V> {
    val delegate: Any?
    val getter: Property0Getter<V>

    interface Property0Getter<V>: PropertyDescriptor.PropertyGetter<V>, ValueSupplier<V>
}
