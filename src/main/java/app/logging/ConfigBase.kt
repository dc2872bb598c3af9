package app.logging

import android.util.Log
import com.ixtafen.config.util.SystemPropertyReader

/**
 * Base of the debug loggers: each names its tag, and logs only while debug logging is on.
 */
abstract class ConfigBase {
    /**
     * Off by default; log stays silent until a caller turns it on.
     */
    var isDebugLoggable = false

    abstract val tag: String

    /** Reads the system property of this name as a boolean; false when it is unset. */
    protected fun String.toBooleanProp(): Boolean = SystemPropertyReader.getBooleanProperty(this)

    /** Writes the parts, space-separated, to logcat under [tag] while debug logging is on. */
    fun log(vararg parts: Any?) {
        // Parts may be of any type; joinToString writes a null part as "null".
        if (isDebugLoggable) Log.d(tag, parts.joinToString(" "))
    }
}
