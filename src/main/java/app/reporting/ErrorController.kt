/*
 * Collects client errors, both through the interface registered on the JS engine and from Kotlin
 * callers via ScriptHost, and starts a ClientErrorReport for each on its own coroutine. The
 * endpoint and report limit start from constructor defaults and can be replaced at runtime by
 * setErrorConfiguration.
 */
package app.reporting

import app.js.JsEngine
import app.network.HttpClient
import app.payload.QueryParams
import app.util.isValidUrl
import com.draratix.android.sdk.analytics.ClientErrorReport
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.utility.DraraTixErrorType
import com.draratix.android.sdk.utility.DraraTixProperties
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.coroutines.CoroutineContext

internal class ErrorController(
    private var errorReportingEndpoint: String = DraraTixProperties.baseUrl + "/client_error_captures",
    private var reportLimit: Int = 3,
    private val queryParams: QueryParams,
    jsEngine: JsEngine,
    private val networkController: HttpClient,
    private val assert: ThreadAssert,
    scope: CoroutineScope,
) : CoroutineScope, ScriptHost {

    /**
     * Adds a name to the supplied scope's context, so launches here share that scope's job and end
     * when it is cancelled.
     */
    private val coroutineScope = scope + CoroutineName("ClientErrorController")

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    init {
        jsEngine.addInterface(this, "HYPRErrorController")
    }

    @RetainMethodSignature
    suspend fun sendClientErrorCapture(sourceName: String, errorType: String, errorMessage: String, errorStatus: Int) {
        // The caller returns as soon as the report is launched and does not wait for it.
        launch { ClientErrorReport(errorType, errorMessage, errorStatus, this@ErrorController) }
    }

    override fun reportError(draraTixErrorType: DraraTixErrorType, errorMessage: String, errorCode: Int) {
        launch { ClientErrorReport(draraTixErrorType.name, errorMessage, errorCode, this@ErrorController) }
    }

    @RetainMethodSignature
    suspend fun setErrorConfiguration(urlString: String, numReports: Int) {
        // The limit is kept even when the URL below is rejected.
        reportLimit = numReports

        if (isValidUrl(urlString)) {
            this.errorReportingEndpoint = urlString
            return
        }

        val errorMessage = "Invalid Endpoint: $urlString"
        // A rejected URL leaves the previous endpoint in place and is reported with code 4.
        reportError(DraraTixErrorType.HYPRErrorInvalidEndpoint, errorMessage, 4)
    }
}
