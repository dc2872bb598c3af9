package keys

/**
 * Gives each status key a numeric id, a hash of its text, so that sets of watched keys are kept and
 * compared as ids.
 */
object KeyValidator {
    fun get(key: String): Long = hashKey(key)

    /**
     * String hash widened to Long, so two different keys can share one id.
     */
    fun hashKey(key: String): Long = key.hashCode().toLong()

    fun matchesHash(ids: LongArray, id: Long): Boolean = id in ids

    fun hashAll(keys: Set<String>): LongArray = toIdArray(keys)

    /**
     * Keys whose ids collide give repeated ids in the array.
     */
    fun toIdArray(keys: Set<String>): LongArray = keys.map(::hashKey).toLongArray()
}
