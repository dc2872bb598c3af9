/*
 * Enables debug logging when either of two named boolean properties reads true, and reports a
 * fixed log tag.
 */
package app.debuglog

import app.logging.ConfigBase

object QuavaZaConfig : ConfigBase() {
    private var logTag = "EwQuavaZa-Event"

    init {
        isDebugLoggable = "debug.ewanalytics.event.log".toBooleanProp() ||
                "debug.ixtafen.log".toBooleanProp()
    }

    override val tag: String
        get() = logTag
}
