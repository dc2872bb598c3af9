/*
 * Connects a game to ad, analytics, consent and purchase-check services through the SdkXComponent
 * interface, keeping all state in one process-wide object. initialize must run first: it stores
 * the Application that later Umeng calls use, starts AppLovin asynchronously and sets up the ad
 * card and Adjust. launchFlow runs the requested launch steps one after another, and only
 * SHOW_POLICY does real work. When every step passes, it starts the remaining services and
 * AdsManager, waiting for AppLovin if it is not ready yet. The other overrides send events, user
 * properties, remote config reads, ad cards and purchases to the matching services.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtafen.ad.card.IxtafenAdCard
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.yifants.sdk.purchase.VerifyHelper
import feedback.FeedbackDialog
import peldemex.AcceptCallback

internal object AdsSdkComponent : SdkXComponent {

    private lateinit var app: Application
    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Written from the AppLovin init callback and read by launch-flow code. It stays false until
     * initializeSdk completes.
     */
    @Volatile
    private var appLovinInited: Boolean = false
    /**
     * One-shot action that runActionsFrom queues when the flow ends before AppLovin is ready. The
     * init callback runs it once and then clears it.
     */
    private var appLovinInitCallback: (() -> Unit)? = null
    /**
     * Set once showPolicy runs. It decides whether the end of the flow calls initServices itself
     * or only AdsManager.initialize.
     */
    private var policyFlowStarted: Boolean = false
    @Volatile
    private var adCardEnabled: Boolean = false
    /**
     * Action passed to the final success callback: the first requested action, or the value kept
     * from before when the list is empty.
     */
    private var launchAction: LaunchAction = LaunchAction.CHECK_GAME_TIME
    /**
     * Cleared when the policy dialog has to be shown and never set back to true here, so later
     * flows in the same process also skip markReady.
     */
    private var runOnMainExecutor: Boolean = true

    fun initialize(context: Application) {
        app = context
        loadConfig(context)
        watchNetwork(context)

        val settings = AppLovinSdkSettings(context)
        settings.setExceptionHandlerEnabled(false)
        if (!testMode) {
            settings.setCreativeDebuggerEnabled(false)
        }
        // When loadAdUnitIds yields null, the initialization ad unit ids are left unset.
        loadAdUnitIds(context)?.let(settings::setInitializationAdUnitIds)
        val sdk = AppLovinSdk.getInstance(settings, context)
        sdk.mediationProvider = "max"
        // Runs asynchronously. On completion it marks AppLovin ready and runs any AdsManager start
        // queued by a launch flow that finished earlier, then drops it so it runs only once.
        sdk.initializeSdk { _ ->
            appLovinInited = true
            appLovinInitCallback?.invoke()
            appLovinInitCallback = null
            logInfo("AppLovinSdk inited")
        }
        initSdk(context, false, true)

        context.registerActivityLifecycleCallbacks(InstallReferrerCallbacks())
        initAdCard(context)
        initAdjust(context)
    }

    private fun initAdCard(context: Context) {
        // The ad card is set up only when the configured app id passes isValid. adCardEnabled
        // turns true only after init and initYFDataAgent both return, so until then hasAdCard
        // returns false and showAdCard does nothing.
        getConfig("sdkX_ixtafen_app_id").takeIf { it.isValid() }?.let { appId ->
            runSafely {
                if (testMode) {
                    IxtafenAdCard.setDebug(true)
                }
                IxtafenAdCard.init(context, appId, getChannel())
                IxtafenAdCard.initYFDataAgent()
                adCardEnabled = true
            }
        }
        runSafely {
            VerifyHelper.g().h(context)
        }
    }

    override fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>?,
        callback: (LaunchAction, Boolean) -> Unit
    ) {
        currentActivity = activity
        // A null list means the policy step alone. An empty list runs no steps and goes straight
        // to the end-of-flow setup.
        val actions = actions ?: listOf(LaunchAction.SHOW_POLICY)
        val actionMap = mapOf(
            LaunchAction.CHECK_PERMISSIONS to ::skipAction,
            LaunchAction.SHOW_POLICY to ::showPolicy,
            LaunchAction.LOGIN to ::skipAction,
            LaunchAction.CHECK_REAL_NAME to ::skipAction,
            LaunchAction.CHECK_GAME_TIME to ::skipAction
        )

        if (actions.isNotEmpty()) {
            launchAction = actions.first()
        }
        runSafely {
            // Firebase Analytics is created only when the google_app_id resource is valid. If
            // firebaseAnalytics stays null, remote config, Firebase events and Firebase user
            // properties are all turned off.
            val googleAppId = ResourceStringReader(activity).getString("google_app_id")
            if (googleAppId.isValid()) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            }
        }
        // Each action is paired with its handler so runActionsFrom can report which action failed.
        runActionsFrom(actions.map { (actionMap[it]!!) to it }, 0, activity, callback)
    }

    // Runs the launch steps in turn; a step that fails ends the flow with its action.
    private fun runActionsFrom(
        actions: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
        index: Int,
        activity: AppCompatActivity,
        callback: (LaunchAction, Boolean) -> Unit
    ) {
        // The chain advances only from a step's callback, so an asynchronous step such as the
        // policy dialog pauses the chain until the user answers.
        if (index < actions.size) {
            val (action, type) = actions[index]
            action(
                activity
            ) { result ->
                if (result) {
                    runActionsFrom(actions, index + 1, activity, callback)
                } else {
                    callback(type, false)
                }
            }
        } else {
            // If showPolicy ran, services were already started there. Otherwise the full
            // initServices(true, true) runs here.
            if (policyFlowStarted) {
                if (appLovinInited) AdsManager.initialize(activity)
            } else {
                initServices(activity, true, true)
            }
            // If AppLovin is still starting, the AdsManager start is queued for the init callback.
            // Otherwise markReady is posted to the main thread, unless the policy dialog was
            // shown.
            if (!appLovinInited) {
                appLovinInitCallback = { AdsManager.initialize(activity) }
            } else if (runOnMainExecutor) {
                ContextCompat.getMainExecutor(activity).execute(::markReady)
            }
            AdsManager.setSplashEnabled(false)
            // Success always reports launchAction, which is the first requested action and not the
            // last one run.
            callback(launchAction, true)
        }
    }

    /**
     * Example: with no stored acceptance, initServices(activity, true, false) only prepares remote
     * config, and Umeng and AdsManager wait for onAccept.
     */
    private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        policyFlowStarted = true
        if (EwPolicySDK.isPolicyAccepted(activity) ||
            sdkPreferences(activity).getBoolean("isAcceptPolicy", false)
        ) {
            initServices(activity, true, true)
            callback(true)
        } else {
            runOnMainExecutor = false
            initServices(activity, true, false)
            showPolicyBuilder(
                EwPolicySDK
                    .newActivityDialogBuilder(activity)
                    .setPublishArea(2)
                    .setListener(object : AcceptCallback {
                        override fun onDecline() {
                            // Declining reports the refusal to Umeng and fails the step, so
                            // runActionsFrom ends the flow with SHOW_POLICY and false.
                            UMConfigure.submitPolicyGrantResult(activity, false)
                            callback(false)
                        }

                        override fun onAccept() {
                            // The flag is saved so the preference check lets later launches skip
                            // the dialog.
                            sdkPreferences(activity).edit {
                                putBoolean("isAcceptPolicy", true)
                            }
                            initServices(activity, false, false)
                            callback(true)
                        }
                    })
            )
        }
    }

    private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        callback(true)
    }

    /**
     * Worked cases: (true, true) sets up remote config, Umeng and AdsManager. (true, false) sets
     * up remote config and returns. (false, false) skips remote config and starts Umeng and
     * AdsManager. Remote config needs firebaseAnalytics, and AdsManager starts here only if
     * AppLovin is ready.
     */
    private fun initServices(activity: AppCompatActivity, firstInit: Boolean, policy: Boolean) {
        if (firebaseAnalytics != null && (policy || firstInit)) {
            // Fetched values can be up to an hour old, because the minimum fetch interval is 3600
            // seconds.
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build()
            )
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }
        if (firstInit && !policy) return
        initUmeng(activity)
        if (appLovinInited) {
            AdsManager.initialize(activity)
        }
    }

    private fun markReady() {
        AdsManager.showSplash(true)
    }

    override fun showFeedback() {
        // Does nothing unless the current activity is an AppCompatActivity. The version name is
        // read on the calling thread, and the dialog is shown on the UI thread.
        val activity = currentActivity as? AppCompatActivity ?: return
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        activity.runOnUiThread {
            showFeedbackDialog(activity, versionName)
        }
    }

    private fun showFeedbackDialog(activity: AppCompatActivity, version: String?) {
        FeedbackDialog.show(activity, version, getConfig("sdkX_ixtafen_app_id"))
    }

    override fun hasAdCard(): Boolean {
        return adCardEnabled && IxtafenAdCard.hasAd(currentActivity)
    }

    override fun showAdCard(eventParams: Map<String, Any?>) {
        if (!adCardEnabled) {
            return
        }
        // Global variables are set before show so the card sees this call's parameters.
        currentActivity.runOnUiThread {
            eventParams.forEach { (key, value) ->
                IxtafenAdCard.setGlobalVariable(key, value)
            }
            IxtafenAdCard.show(currentActivity)
        }
    }

    override fun getOnlineParam(key: String): String {
        // Returns an empty string without touching Remote Config when launchFlow did not set up
        // Firebase.
        return if (firebaseAnalytics == null) "" else FirebaseRemoteConfig.getInstance().getString(key)
    }

    override fun checkNetworkAvailable(activity: Activity): Boolean {
        return isConnectedOrShowPolicy(activity)
    }

    override fun showPrivatePolicy(activity: Activity) {
        openUrlOnMainThread(activity, true)
    }

    override fun showTerms(activity: Activity) {
        openUrlOnMainThread(activity, false)
    }

    override fun getChannel(): String {
        return "Google Play"
    }

    override fun trackEvent(
        endPoint: EventEndPoint,
        key: String,
        params: Map<String, Any?>?
    ) {
        // Any endpoint not listed here is ignored.
        when (endPoint) {
            EventEndPoint.YF -> {
                if (yfInitialized) {
                    YFDataAgent.trackEvents(key, params)
                }
            }
            EventEndPoint.FIREBASE -> {
                firebaseAnalytics?.logEvent(
                    key,
                    if (params == null) Bundle() else toBundle(*params.toList().toTypedArray())
                )
            }
            EventEndPoint.ADJUST -> {
                // Adjust receives only the key as the event token, and params are dropped.
                Adjust.trackEvent(AdjustEvent(key))
            }
            EventEndPoint.UMENG -> {
                // Null or empty params use the plain onEvent call. Otherwise the map is sent as
                // event attributes.
                if (params.isNullOrEmpty()) {
                    MobclickAgent.onEvent(app, key)
                } else {
                    MobclickAgent.onEventObject(app, key, params)
                }
            }
            else -> {}
        }
    }

    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when (endPoint) {
            EventEndPoint.YF -> {
                if (yfInitialized) {
                    trackUserProperty(key, value)
                }
            }
            EventEndPoint.FIREBASE -> {
                // Firebase user properties are strings, so value goes through toString.
                firebaseAnalytics?.setUserProperty(key, value.toString())
            }
            else -> {}
        }
    }

    override fun verifyPurchase(purchase: Purchase) {
        // The purchase type's toString text is lowercased, and the last argument is passed as
        // null.
        VerifyHelper.g().r(
            purchase.type.toString().lowercase(),
            purchase.skuId,
            purchase.price,
            purchase.priceMicros,
            purchase.currencyCode,
            purchase.orderId,
            purchase.purchaseToken,
            purchase.purchaseTime,
            null
        )
    }
}
