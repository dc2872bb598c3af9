/*
 * Process-wide holder of build and session values; reading any lateinit field before it is
 * assigned throws UninitializedPropertyAccessException.
 */
package app.mainthread

object BuildInfo {
    lateinit var applicationId: String
    var sessionId: String? = null
        private set
    lateinit var versionName: String
    lateinit var uuid: String
    var flavor: String? = null
    var versionCode: Int = 0
        private set
    lateinit var firstVersionName: String
    private var timings = LongArray(1)
}
