package com.ixtafen.sdkx

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * The SDK core service that can be injected beside the ads; with none injected, SdkX is empty:
 * every default does nothing, answers false or an empty string, and never calls back.
 */
interface SdkXComponent {
    /**
     * The default never invokes callback, so without an injected component nothing waiting on it
     * goes on.
     */
    fun launchFlow(activity: AppCompatActivity, actions: List<LaunchAction>?, callback: (LaunchAction, Boolean) -> Unit) {}
    fun showFeedback() {}
    fun hasAdCard(): Boolean = false
    fun showAdCard(eventParams: Map<String, Any?>) {}
    /**
     * Empty string, never null, when nothing is injected.
     */
    fun getOnlineParam(key: String): String = ""
    fun checkNetworkAvailable(activity: Activity): Boolean = false
    fun showPrivatePolicy(activity: Activity) {}
    fun showTerms(activity: Activity) {}
    fun getChannel(): String = ""
    fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any?>?) {}
    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {}
    fun verifyPurchase(purchase: Purchase) {}
}
