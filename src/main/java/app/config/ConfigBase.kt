package app.config

import android.util.Log
import com.ixtafen.config.util.SystemPropertyReader

/**
 * A debug logger that writes to Logcat under its tag while it is enabled.
 */
abstract class ConfigBase {
    private var logEnabled = false

    abstract fun getTag(): String

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }

    fun isEnabled(): Boolean = logEnabled

    fun isPropertyEnabled(property: String): Boolean = SystemPropertyReader.getBooleanProperty(property)

    fun log(vararg parts: String) {
        if (logEnabled) Log.d(getTag(), parts.joinToString(" "))
    }
}
