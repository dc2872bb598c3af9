/*
 * Read-write property with one receiver; its setter is a two-argument function that takes the
 * receiver and the new value and returns Unit.
 */
package props

import kotlin.Unit as UnitValue
import kotlin.jvm.functions.Function2 as Action2

interface MutableProperty1<T, V>: Property1<T, V>, PropertyDescriptor<V> {
    val setter: MutableProperty1Setter<T, V>

    interface MutableProperty1Setter<T, V>: PropertySetter<V>, Action2<T, V, UnitValue>
}
