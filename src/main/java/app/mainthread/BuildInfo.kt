package app.mainthread

/**
 * The lateinit fields throw if read before they are assigned.
 */
object BuildInfo {
    lateinit var APPLICATION_ID: String
    var sessionId: String? = null
        private set
    lateinit var VERSION_NAME: String
    lateinit var UUID: String
    var versionCode: Int = 0
        private set
    lateinit var firstVersionName: String
    private var timings = LongArray(1)
}
