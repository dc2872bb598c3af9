/*
 * Read-only property read through one receiver: calling it or its getter with the receiver gives
 * the value, and getDelegate takes that same receiver.
 */
package props

import kotlin.jvm.functions.Function1 as Callback

interface Property1<T, V>: PropertyDescriptor<V>, Callback<T, V> {
    fun getDelegate(receiver: T): Any?
    val getter: Property1Getter<T, V>

    interface Property1Getter<T, V>: PropertyDescriptor.PropertyGetter<V>, Callback<T, V>
}
