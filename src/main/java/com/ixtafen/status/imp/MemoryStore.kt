/*
 * Keeps preferences in an in-memory map that is lost with the instance.
 */
package com.ixtafen.status.imp

class MemoryStore : PreferenceStore() {
    private val values = HashMap<String, Any>()

    override fun read(key: String): Any? {
        return values[key]
    }

    override fun <T> write(key: String, value: T) {
        values[key] = value as Any
    }

}
