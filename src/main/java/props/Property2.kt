/*
 * Read-only property read through two receivers: calling it or its getter with both receivers
 * gives the value, and getDelegate takes the same pair.
 */
package props

import kotlin.jvm.functions.Function2 as Action2

interface Property2<D, E, V>: PropertyDescriptor<V>, Action2<D, E, V> {
    fun getDelegate(firstReceiver: D, secondReceiver: E): Any?
    val getter: Property2Getter<D, E, V>

    interface Property2Getter<D, E, V>: PropertyDescriptor.PropertyGetter<V>, Action2<D, E, V>
}
