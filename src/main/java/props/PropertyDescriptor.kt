/*
 * Base of the property interfaces, adding const and lateinit flags and a getter type built on
 * Accessor.
 */
package props

interface PropertyDescriptor<V>: PropertyBase<V> {
    val isConst: Boolean
    val isLateinit: Boolean

    interface PropertyGetter<V>: Accessor<V>
}
