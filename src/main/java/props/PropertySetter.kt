/*
 * Base type for every setter: an Accessor whose value type is Unit, since setters return nothing.
 */
package props

import kotlin.Unit as UnitValue

interface PropertySetter<V>: Accessor<UnitValue>
