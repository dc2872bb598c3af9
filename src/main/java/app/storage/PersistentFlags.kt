/*
 * Keeps bit flags in the preference store through a PreferenceValue, so they outlast the process;
 * setFlags only ever adds bits and never clears them.
 */
package app.storage

import android.content.Context

class PersistentFlags(context: Context, spName: String, default: Long = 0) : FlagState<Long> {
    private val store: PreferenceValue<Long> = PreferenceValue(context, spName, default)

    override fun hasState(number: Long, callback: (() -> Unit)?): Boolean {
        return checkFlags(number, callback)
    }

    override fun value(): Long {
        return store.value;
    }

    fun checkFlags(flags: Long, callback: (() -> Unit)?): Boolean {
        // All requested bits must be set: stored 0b110 with query 0b010 is true, with 0b011 false.
        val check:Boolean = (store.value and flags) == flags
        if (check) {
            callback?.invoke()
        }
        return check
    }

    // Sets the flags only when none of them is set yet and the callback agrees.
    fun trySetFlags(flags: Long, callback: (() -> Boolean)?): Boolean {
        // The result only says none of the bits was set, not whether a write happened; a null
        // callback writes nothing.
        val check: Boolean = (store.value and flags) == 0L
        if (check && callback?.invoke() == true) {
            setFlags(flags)
        }
        return check
    }

    fun setFlags(flags: Long) {
        store.setValue(store.value or flags)
    }


}
