package props

import core.UnitValue
import functions.Action2

/**
 * One-receiver property whose setter takes the receiver and new value.
 */
interface MutableProperty1<T, V>: Property1<T, V>, PropertyDescriptor<V> {
    val setter: MutableProperty1Setter<T, V>

    interface MutableProperty1Setter<T, V>: PropertySetter<V>, Action2<T, V, UnitValue>
}
