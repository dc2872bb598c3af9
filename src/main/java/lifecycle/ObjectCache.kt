/*
 * Holds a key list and a value map, but clearKeys empties only the list.
 */
package lifecycle

object ObjectCache {
    private val values: MutableMap<String, Any> = mutableMapOf()
    private val keys: MutableList<String> = mutableListOf()

    @JvmStatic
    fun clearKeys() {
        keys.clear()
    }
}
