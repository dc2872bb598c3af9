/*
 * Read-write property with two receivers; its setter is a three-argument function that takes both
 * receivers and the new value and returns Unit.
 */
package props

import kotlin.Unit as UnitValue
import kotlin.jvm.functions.Function3 as Action3

interface MutableProperty2<D, E, V>: Property2<D, E, V>, PropertyDescriptor<V> {
    val setter: MutableProperty2Setter<D, E, V>

    interface MutableProperty2Setter<D, E, V>: PropertySetter<V>, Action3<D, E, V, UnitValue>
}
