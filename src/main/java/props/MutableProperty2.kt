package props

import core.UnitValue
import functions.Action3

/**
 * Two-receiver property whose setter takes both receivers, then the value.
 */
interface MutableProperty2<D, E, V>: Property2<D, E, V>, PropertyDescriptor<V> {
    val setter: MutableProperty2Setter<D, E, V>

    interface MutableProperty2Setter<D, E, V>: PropertySetter<V>, Action3<D, E, V, UnitValue>
}
