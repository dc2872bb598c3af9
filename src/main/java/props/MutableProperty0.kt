/*
 * Read-write property needing no receiver; its setter is a one-argument function that takes the
 * new value and returns Unit.
 */
package props

import kotlin.Unit as UnitValue
import kotlin.jvm.functions.Function1 as Callback

interface MutableProperty0<V>: Property0<V>, PropertyDescriptor<V> {
    val setter: MutableProperty0Setter<V>

    interface MutableProperty0Setter<V>: PropertySetter<V>, Callback<V, UnitValue>
}
