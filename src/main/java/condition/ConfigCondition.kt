package condition

import com.ixtafen.status.StatusManager

/**
 * A parsed remote-config condition: a request window (before its deadline when requestBefore is
 * true, from its start when false, always when null) and status properties that must hold the
 * given values.
 */
class ConfigCondition(
    val id: Int,
    private val requestBefore: Boolean? = null,
    private val requestTime: Long = 0,
    private val props: Map<String, String>? = null,
) {
    fun isSatisfied(): Boolean {
        val now = System.currentTimeMillis()
        // Both bounds include requestTime itself: at now equal to requestTime either window holds.
        if (requestBefore == true && now > requestTime) return false
        if (requestBefore == false && now < requestTime) return false
        // A missing status reads as null and matches no value; null or empty props always pass.
        return props.orEmpty().all { (name, value) -> StatusManager.read(name)?.toString() == value }
    }
}
