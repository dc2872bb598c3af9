package app.config

import android.util.Log
import com.ixtafen.config.util.SystemPropertyReader

/**
 * Base of the config loggers: each names its tag, and logs only while logging is enabled.
 */
abstract class ConfigBase {
    /**
     * Off until setLogEnabled(true); log writes nothing while this is false.
     */
    private var logEnabled = false

    /** This logger, for callers that hold it as a value. */
    val instance: ConfigBase
        get() = this

    abstract fun getTag(): String

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    fun isEnabled(): Boolean = logEnabled

    /** Reads the system property of this name as a boolean; false when it is unset. */
    fun isPropertyEnabled(key: String): Boolean = SystemPropertyReader.getBooleanProperty(key)

    /** Writes the parts, space-separated, to logcat under [getTag] while logging is enabled. */
    fun log(vararg parts: String) {
        // The parts are joined with single spaces: log("a", "b") writes "a b". The tag is read on
        // each call.
        if (logEnabled) Log.d(getTag(), parts.joinToString(" "))
    }
}
