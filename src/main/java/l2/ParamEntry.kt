package l2

import org.json.JSONObject

/**
 * One entry of the "params_config" remote value: the key whose value is reported as a user
 * property when this param is read ("targetKey"), whether that report waits for a forced one
 * ("override"), and whether a changed remote value takes effect at once ("takeEffect"; absent:
 * the listeners decide).
 */
class ParamEntry(private val targetKey: String?, private val override: Boolean, val bool: Boolean?) {
    fun getTargetKey(): String? = targetKey

    fun isOverride(): Boolean = override

    companion object {
        /**
         * A missing or empty "targetKey" becomes null, a missing "override" reads as false, and a
         * missing "takeEffect" stays null.
         */
        fun parse(json: JSONObject) = ParamEntry(
            json.optString("targetKey").ifEmpty { null },
            json.optBoolean("override"),
            if (json.has("takeEffect")) json.optBoolean("takeEffect") else null,
        )
    }
}
