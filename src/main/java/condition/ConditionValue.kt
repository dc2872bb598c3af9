package condition

/**
 * A value that applies while its condition holds.
 */
class ConditionValue<V, C>(val value: V, val condition: C)
