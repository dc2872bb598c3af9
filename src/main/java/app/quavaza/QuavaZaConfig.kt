/*
 * Singleton ConfigBase whose tag is configName; logging is switched on at creation if either of
 * two properties is enabled.
 */
package app.quavaza

import app.config.ConfigBase

object QuavaZaConfig : ConfigBase() {
    private var configName = "EwQuavaZa-Config"
    override fun getTag(): String {
        return configName
    }

    init {
        setLogEnabled(this.isPropertyEnabled("debug.ewanalytics.config.log") || this.isPropertyEnabled( "debug.ixtafen.log"))
    }
}
