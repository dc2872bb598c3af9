package props

import core.UnitValue
import functions.Callback

/**
 * Property with no receiver whose setter is a one-argument UnitValue-returning callback.
 */
interface MutableProperty0<V>: Property0<V>, PropertyDescriptor<V> {
    val setter: MutableProperty0Setter<V>

    interface MutableProperty0Setter<V>: PropertySetter<V>, Callback<V, UnitValue>
}
