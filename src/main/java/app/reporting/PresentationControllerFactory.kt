/*
 * Builds a PresentationController for the given engine, distributor, user and offer type, passing
 * a fixed interface name, and returns it typed as PointFEvaluator.
 */
package app.reporting

import app.js.JsEngine
import com.draratix.android.sdk.analytics.PresentationController

internal object PresentationControllerFactory {

    internal fun createPresentationController(
        jsEngine: JsEngine,
        distributorID: String,
        userID: String,
        offerType: String
    ): PointFEvaluator {
        return PresentationController(
            jsEngine,
            distributorID,
            userID,
            offerType,
            "HYPRPresentationController"
        )
    }
}
