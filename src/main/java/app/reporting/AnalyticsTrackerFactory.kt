/*
 * Builds the analytics event controller by passing the JS engine, identifiers, base query
 * parameters, error host, HTTP client and thread assert through to AnalyticsTracker.
 */
package app.reporting

import app.js.JsEngine
import app.network.HttpClient
import app.payload.QueryParams
import com.draratix.android.sdk.analytics.AnalyticsTracker
import com.draratix.android.sdk.assert_.ThreadAssert

internal object AnalyticsTrackerFactory {

    /**
     * The caller only sees the EventController type of the created tracker.
     */
    internal fun createAnalyticsTracker(
        jsEngine: JsEngine,
        distributorId: String,
        userId: String,
        baseParameters: QueryParams,
        clientErrorController: ScriptHost,
        networkController: HttpClient,
        assert: ThreadAssert
    ): EventController {
        return AnalyticsTracker(
            jsEngine,
            distributorId,
            userId,
            baseParameters,
            clientErrorController,
            networkController,
            assert
        )
    }
}
