/*
 * Contract for a numeric bit-flag holder: test flags and read the raw value.
 */
package app.storage

interface FlagState<T : Number> {
    fun hasState(flag: T, callback: (() -> Unit)? = null): Boolean
    fun value(): T
}
