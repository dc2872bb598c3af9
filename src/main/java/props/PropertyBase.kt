package props

/** Base of every property type here. */
interface PropertyBase<out V>

/** Base of the getter and setter types. */
interface Accessor<out V>

/** Marker interface with no members. */
interface Marker
