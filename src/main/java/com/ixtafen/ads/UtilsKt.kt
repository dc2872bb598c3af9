/*
 * Holds the SDK's shared process state and its setup helpers. A config map is filled from string
 * resources by loadConfig and read through getConfig. A network flag is kept current by
 * watchNetwork and pushed to registered listeners. Init routines cover Umeng, the YF data agent
 * and Adjust. Attribution that arrives before YF finishes init is parked in lastAttribution and
 * sent from YF's success callback, so either init order ends with the properties set. Policy
 * dialogs and the in-app web dialog pick a policy account from the account config keys, falling
 * back by channel.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.adjust.sdk.imei.AdjustImei
import com.adjust.sdk.oaid.AdjustOaid
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.PolicyDialog
import com.ixtafen.sdkx.EventEndPoint
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.commonsdk.UMConfigure

import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

import kotlin.concurrent.thread

/**
 * Holds the attribution Adjust reported while YF was not yet initialized; onInitSuccess reads it,
 * and only initAdjust's listener writes it.
 */
internal var lastAttribution: AdjustAttribution? = null
    private set

/**
 * Set true by YF's success callback; initAdjust's attribution listener checks it to decide between
 * sending properties now and storing them.
 */
internal var yfInitialized: Boolean = false

/**
 * Last tracked Activity outside the ignored packages; reading it before any tracked Activity has
 * been seen throws UninitializedPropertyAccessException.
 */
internal lateinit var currentActivity: Activity

/**
 * True only when the lowercased property is exactly "1", "true" or "on"; an unreadable property
 * gives "" and so false.
 */
private fun readBooleanProperty(key: String): Boolean {
    return getSystemProperty(key).lowercase() in listOf("1", "true", "on")
}

/**
 * Either the sdkx or the ixtafen property enables test mode, which also switches Adjust to its
 * sandbox environment.
 */
internal val testMode: Boolean =
    readBooleanProperty("debug.sdkx.test") || readBooleanProperty("debug.ixtafen.test")

/**
 * Read once when the file's class initializes; either property enables logInfo/logError output and
 * verbose logging for YF and Adjust.
 */
private val logEnabled: Boolean =
    readBooleanProperty("debug.sdkx.log") || readBooleanProperty("debug.ixtafen.log")

/**
 * Logs under tag SdkX only when the log properties are on or force is true; logError below does
 * the same at error level.
 */
internal fun logInfo(msg: String, force: Boolean = false) {
    if (logEnabled || force) {
        Log.i("SdkX", msg)
    }
}

internal fun logError(msg: String, force: Boolean = false) {
    if (logEnabled || force) {
        Log.e("SdkX", msg)
    }
}

/**
 * Private preferences file for SDK flags such as hasSetChannel.
 */
internal fun sdkPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences(".ads", Context.MODE_PRIVATE)
}

/**
 * Assumed connected until watchNetwork reads the real state; network callbacks write it, while
 * NetworkGatedExecutor and isConnectedOrShowPolicy read it.
 */
internal var networkConnected = true

/**
 * Callbacks receive the new connected state on each change; copy-on-write iteration works on a
 * snapshot, so adding a listener during a notification does not disturb it.
 */
private val networkListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

// 需在 networkListeners 之后初始化，构造时会注册网络监听
internal val networkExecutor: Executor = NetworkGatedExecutor()

/**
 * Maps a config key to its string value; getConfig turns a missing key into "".
 */
private val configMap = mutableMapOf<String, String>()

/**
 * A value counts as set when it is non-empty and not the placeholder "dummy".
 */
internal fun String.isValid(): Boolean {
    return isNotEmpty() && this != "dummy"
}

/**
 * An ad unit is in use when its id is set.
 */
internal fun isAdUnitEnabled(adUnitId: String): Boolean = adUnitId.isValid()

/**
 * Calls the hidden SystemProperties.get(String) by reflection; any failure prints the trace and
 * returns "", which readBooleanProperty treats as off.
 */
internal fun getSystemProperty(key: String): String {
    return try {
        @Suppress("PrivateApi")
        val clz = Class.forName("android.os.SystemProperties")
        val method = clz.getMethod("get", String::class.java)
        method.invoke(null, key).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

internal fun addNetworkListener(callback: (Boolean) -> Unit) {
    networkListeners.add(callback)
}

/**
 * Returns the current flag; when offline it also posts the policy dialog to the UI thread, so
 * callers can call from any thread and just stop on false.
 */
internal fun isConnectedOrShowPolicy(activity: Activity): Boolean {
    val connected = networkConnected
    if (!connected) {
        activity.runOnUiThread { showPolicyDialog(activity) }
    }
    return connected
}

private fun showPolicyDialog(activity: Activity) {
    EwPolicySDK.newDialogHelperBuilder(activity)
        .show()
}

/**
 * When sdkX_account is set, or both the custom account and the custom email are set, each link is
 * swapped for a span that opens the SDK's own web dialog, treating urls containing "private" as
 * the privacy policy; otherwise the builder's links are left as they are.
 */
internal fun showPolicyBuilder(builder: PolicyDialog.PolicyDialogBuilder) = with(builder) {
    if (getConfig("sdkX_account").isValid()
        || (getConfig("sdkX_custom_account").isValid() && getConfig("sdkX_custom_email").isValid())
    ) {
        setSpanConverter {
            object : URLSpan(it.url) {
                private var lastClickTime = 0L
                override fun onClick(widget: View) {
                    // Debounces clicks: one within 500 ms of the last accepted click is dropped.
                    // Example: clicks at 1000 ms and 1300 ms elapsed open only once, since 300 is
                    // not over 500.
                    if (SystemClock.elapsedRealtime() - lastClickTime > 500) {
                        openUrlOnMainThread(widget.context, it.url.contains("private"))
                        lastClickTime = SystemClock.elapsedRealtime()
                    }
                }
            }
        }
    }
    show()
}

/**
 * Catches any Throwable from action, prints it, logs its message and then calls fallback; an
 * exception thrown by fallback itself reaches the caller.
 */
internal fun runSafely(fallback: () -> Unit = {}, action: () -> Unit) {
    runCatching(action)
        .onFailure {
            it.printStackTrace()
            logInfo(it.message.toString())
            fallback()
        }
}

/**
 * Copies each listed key from string resources into configMap, replacing earlier putConfig values
 * for those keys. Then it derives sdkX_single_activity when unset and registers the process
 * lifecycle observer. Until this runs, getConfig returns "" for all of these keys.
 */
internal fun loadConfig(context: Context) {
    val reader = ResourceStringReader(context)
    listOf(
        "sdkX_videoId",
        "sdkX_interstitialId",
        "sdkX_bannerId",
        "sdkX_splashId",
        "sdkX_nativeId",
        "sdkX_appId",
        "sdkX_appKey",
        "sdkX_appSecret",
        "sdkX_adLtvKey",
        "sdkX_mediaId",
        "sdkX_admobId",
        "sdkX_facebookId",
        "sdkX_umengId",
        "sdkX_umengPushSecret",
        "sdkX_adjustId",
        "sdkX_easId",
        "sdkX_splashDesc",
        "sdkX_splashTitle",
        "sdkX_videoBizId",
        "sdkX_interstitialBizId",
        "sdkX_bannerBizId",
        "sdkX_splashBizId",
        "sdkX_amazon_appId",
        "sdkX_amazon_bannerId",
        "sdkX_amazon_bannerId2",
        "sdkX_hotInterstitialId",
        "sdkX_admob_splashId",
        "sdkX_mintegral_appId",
        "sdkX_mintegral_appKey",
        "sdkX_pangle_appId",
        "sdkX_ixtafen_app_id",
        "sdkX_account",
        "sdkX_custom_account",
        "sdkX_custom_email",
        "sdkX_single_activity",
        "sdkX_policy_checkbox",
        "sdkX_initAdUnitIds",
        "sdkX_anti_addiction",
    ).forEach {
        configMap[it] = reader.getString(it)
    }
    if (!getConfig("sdkX_single_activity").isValid()) {
        // 未配置时，按是否存在游戏引擎类来判断是否为单 Activity
        var gameEngine = false
        // Example: with the Unity class on the classpath, forName succeeds, gameEngine turns true
        // and the loop stops, storing "true"; when no class is found, runSafely swallows each
        // forName failure and "false" is stored.
        for (c in listOf(
            "com.unity3d.player.UnityPlayer",
            "org.cocos2dx.lib.Cocos2dxActivity",
            "org.egret.egretnativeandroid.EgretNativeAndroid"
        )) {
            runSafely {
                Class.forName(c)
                gameEngine = true
            }
            if (gameEngine) break
        }
        // Stored as "true" or "false", the form initSdk's toBoolean check expects.
        configMap["sdkX_single_activity"] = gameEngine.toString()
    }
    context.addLifecycleObserver()
}

private fun Context.addLifecycleObserver() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(
        LifecycleObserver()
    )
}

/**
 * Registers the Adjust and Umeng activity callbacks; initAdjust calls it on the application
 * context.
 */
private fun Application.registerActivityCallbacks() {
    registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    registerActivityLifecycleCallbacks(UmengLifecycleCallbacks())
}

/**
 * Seeds networkConnected from the active network, then keeps it current: on API 21+ through a
 * callback on all networks, below that through the connectivity broadcast. Each change is pushed
 * to networkListeners, which is how networkExecutor releases its buffered tasks.
 */
internal fun watchNetwork(context: Context) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network activeNetworkInfo is null, which reads as offline.
    networkConnected = cm.activeNetworkInfo?.isConnected == true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        cm.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                // Tracks every network that is up, so losing one of several does not report
                // offline. Example: wifi and mobile are both available; losing wifi leaves one
                // entry, so connected stays true.
                private val availableNetworks = mutableSetOf<Network>()

                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    availableNetworks.add(network)
                    // Each onAvailable notifies with true even if another network was already up,
                    // so listeners can see true several times in a row.
                    networkConnected = true
                    networkListeners.forEach {
                        it.invoke(true)
                    }
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    availableNetworks.remove(network)
                    networkConnected = availableNetworks.isNotEmpty()
                    networkListeners.forEach {
                        it.invoke(networkConnected)
                    }
                }
            }
        )
    } else {
        context.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action?.startsWith("android.net.conn.CONNECTIVITY_CHANGE") == true) {
                        // Re-reads the active network on each broadcast instead of using the
                        // intent's extras.
                        networkConnected = cm.activeNetworkInfo?.isConnected == true
                        networkListeners.forEach {
                            it.invoke(networkConnected)
                        }
                    }
                }
            },
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
    }
}

/**
 * Builds one Base64 SHA digest per signing certificate, sorted and joined by spaces so the result
 * does not depend on certificate order. On API 28+ it falls back to signing info when the legacy
 * signatures field is empty. Any exception is printed, and whatever digests were gathered are
 * joined, unsorted if the failure came before the sort, or "" if there are none.
 */
private fun Context.getSignatureHash(): String {
    val list = arrayListOf<String>()
    try {
        var signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        if (signatures.isNullOrEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            signatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo?.apkContentsSigners
        }
        signatures?.forEach {
            val md = MessageDigest.getInstance("SHA")
            md.update(it.toByteArray())
            list.add(Base64.encodeToString(md.digest(), Base64.DEFAULT))
        }
        list.sort()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list.joinToString(" ")
}

/**
 * Pre-initializes Umeng with the configured id and channel, then starts the YF data agent. When
 * asked, it also tracks the current Activity in apps that are not single-activity.
 * initRemoteConfig additionally reads IMEI and OAID through the Adjust plugins and turns on Umeng
 * remote config auto update. Since it reads config, loadConfig has to run first.
 */
internal fun initSdk(application: Application, initRemoteConfig: Boolean, registerActivityCallbacks: Boolean) {
    if (initRemoteConfig) {
        AdjustImei.readImei()
        AdjustOaid.readOaid()
        // 初始化 RemoteConfig，设置自动更新模式
        UMRemoteConfig.getInstance().setConfigSettings(
            RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build()
        )
    }
    UMConfigure.preInit(application, getConfig("sdkX_umengId"), AdsSdkComponent.getChannel())

    // 缺少 APP_STORE meta-data 时用 MetaInjectApplication 包装
    val appCallback: Context = if (application.lacksStoreMetaData()) {
        MetaInjectApplication(application)
    } else application
    if (logEnabled || testMode) {
        YFDataAgent.setLogSwitch(true)
    }
    YFDataAgent.init(appCallback, object : AcquInitCallBack {
        override fun onInitSuccess() {
            logInfo("YFDataAgent onInitSuccess")
            yfInitialized = true
            // Sends attribution that arrived before this callback, so the order of Adjust and YF
            // init does not matter.
            lastAttribution?.run {
                AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_id", adid)
                AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", trackerName)
            }
            // The flag is saved before the properties are sent, so first_channel and
            // latest_channel go out from here once per preferences lifetime; trackUserProperty
            // sends first_channel as set-once.
            if (!sdkPreferences(appCallback).getBoolean("hasSetChannel", false)) {
                sdkPreferences(appCallback).edit {
                    putBoolean("hasSetChannel", true)
                }
                val channel = AdsSdkComponent.getChannel()
                // 设置 user 渠道
                AdsSdkComponent.setUserProperty(EventEndPoint.YF, "first_channel", channel)
                AdsSdkComponent.setUserProperty(EventEndPoint.YF, "latest_channel", channel)
            }
            // The signature hash is sent again on every successful init.
            AdsSdkComponent.setUserProperty(
                EventEndPoint.YF,
                "sign_hash",
                application.getSignatureHash()
            )
        }

        override fun onInitFailed(errorMsg: String) {
            logError("YFDataAgent onInitFailed $errorMsg")
        }
    })
    // toBoolean is a case-insensitive match on "true", so any other value, including "", turns
    // tracking on.
    if (registerActivityCallbacks && !getConfig("sdkX_single_activity").toBoolean()) {
        registerActivityTracker(application)
    }
}

/**
 * True when the manifest has no meta-data bundle or no APP_STORE string in it; the package
 * manager's name-not-found error is not caught here.
 */
private fun Context.lacksStoreMetaData(): Boolean {
    val meta =
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    return (meta == null || meta.getString("APP_STORE") == null)
}

// 记录当前 Activity，忽略广告及第三方 SDK 的 Activity
private fun registerActivityTracker(application: Application) {
    application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
        // Activities whose class name starts with any of these prefixes never become
        // currentActivity.
        private val ignoredPrefixes = listOf(
            "com.bytedance", "com.mbridge", "com.anythink", "cn.com.chinatelecom", "cn.m4399",
            "com.kwad", "com.qq", "com.ss.android", "com.tencent", "com.huawei", "com.baidu",
            "com.google", "com.android", "com.applovin", "com.chartboost", "com.inmobi",
            "com.facebook", "com.vungle", "com.smaato", "com.adcolony", "com.ironsource",
            "com.fyber", "com.unity3d", "com.alxad", "com.amazon", "net.pubnative.lite"
        )

        // Created, started and resumed all call this, so on returning from an ignored ad Activity
        // the app's own Activity becomes current again on resume.
        fun track(activity: Activity) {
            val name = activity.javaClass.name
            if (!ignoredPrefixes.any { name.startsWith(it) }) {
                currentActivity = activity
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            track(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            track(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            track(activity)
        }
    })
}

/**
 * Uses the sandbox environment in test mode and production otherwise, then starts Adjust and
 * registers the activity callbacks. When called from an AppCompatActivity that is already resumed,
 * it resumes analytics at once, because that Activity's onResume has already passed and the new
 * callbacks will not see it.
 */
internal fun initAdjust(
    context: Context,
    listener: ((AdjustAttribution) -> Unit)? = null
) {
    val config = AdjustConfig(
        context,
        getConfig("sdkX_adjustId"),
        if (testMode) "sandbox" else "production"
    )
    if (testMode || logEnabled) {
        config.setLogLevel(LogLevel.VERBOSE)
    }
    // Calls the caller's listener first; then sends the properties to YF if it is ready, or keeps
    // the attribution for YF's success callback.
    config.setOnAttributionChangedListener {
        listener?.invoke(it)
        if (yfInitialized) {
            AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_tracker_name", it.trackerName)
            AdsSdkComponent.setUserProperty(EventEndPoint.YF, "adjust_id", it.adid)
        } else {
            lastAttribution = it
        }
    }
    Adjust.onCreate(config)
    (context.applicationContext as Application).registerActivityCallbacks()
    if (context is AppCompatActivity && context.lifecycle.currentState == Lifecycle.State.RESUMED) {
        resumeAnalytics(context)
    }
}

/**
 * Resumes both Adjust and Umeng session tracking for the given context.
 */
internal fun resumeAnalytics(context: Context) {
    Adjust.onResume()
    MobclickAgent.onResume(context)
}

/**
 * Submits policy consent and initializes Umeng on a new background thread, so this returns before
 * Umeng init is done; a push secret that is empty or "dummy" is passed as null.
 */
internal fun initUmeng(context: Context) {
    thread {
        // 协议授权
        UMConfigure.submitPolicyGrantResult(context, true)
        val pushSecret = getConfig("sdkX_umengPushSecret").takeIf { it.isValid() }
        UMConfigure.init(
            context,
            getConfig("sdkX_umengId"),
            AdsSdkComponent.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE,
            pushSecret
        )
    }
}

/**
 * Adds or replaces a value; a later loadConfig overwrites any listed key.
 */
internal fun putConfig(key: String, value: String) {
    configMap[key] = value
}

internal fun getConfig(name: String): String {
    return configMap[name] ?: ""
}

/**
 * Means the opposite of isValid: true for "" or "dummy", and false for whitespace-only text such
 * as "  ".
 */
internal fun String.isBlank(): Boolean {
    return !isValid()
}

/**
 * Hands the dialog build to the main executor, so callers on any thread can use it.
 */
internal fun openUrlOnMainThread(context: Context, isPrivacy: Boolean) {
    ContextCompat.getMainExecutor(context).execute {
        context.showPolicyWebDialog(isPrivacy)
    }
}

/**
 * Builds a full-screen dialog holding a WebView with the generated policy HTML and a close button
 * in the top right corner; policy type 1 is used when isPrivacy is true and 2 otherwise.
 */
private fun Context.showPolicyWebDialog(isPrivacy: Boolean) {
    val container = FrameLayout(this)
    // zhibo 渠道优先使用应用自带的 ZhiboFullScreenDialog 样式
    val isZhibo = AdsSdkComponent.getChannel() == "zhibo"
    val fullScreenStyle = if (isZhibo) {
        // getIdentifier returns 0 when the app has no such style, which falls back to the SDK's
        // own style.
        val id = resources.getIdentifier("ZhiboFullScreenDialog", "style", packageName)
        if (id != 0) id else R.style.SdkX_FullScreenDialog
    } else {
        R.style.SdkX_FullScreenDialog
    }
    val dialog = if (isZhibo) {
        AppCompatDialog(this, fullScreenStyle).apply {
            setContentView(container)
        }
    } else {
        AlertDialog.Builder(this, fullScreenStyle)
            .setView(container)
            .create()
    }
    val webView = WebView(this)
    val builder = EwPolicySDK.newPolicyBuilder(this)
        .setPolicyType(if (isPrivacy) 1 else 2)
    // Only the exact channel names "Google Play" and "huawei" count as global.
    val isGlobalChannel = listOf("Google Play", "huawei").contains(AdsSdkComponent.getChannel())
    var accountSet = true
    if (getConfig("sdkX_account").isValid()) {
        // valueOf throws IllegalArgumentException when the configured text is not the name of an
        // enum constant.
        builder.setPolicyAccount(EwPolicySDK.PolicyAccount.valueOf(getConfig("sdkX_account")))
    } else {
        val nick = getConfig("sdkX_custom_account")
        // A custom account needs both the nick and the email; the account enum follows the
        // channel, and the last argument is true only for channels that are not global.
        if (nick.isValid() && getConfig("sdkX_custom_email").isValid()) {
            builder.setPolicyAccount(
                if (isGlobalChannel) {
                    EwPolicySDK.PolicyAccount.GP_IXTAFEN
                } else {
                    EwPolicySDK.PolicyAccount.MAINLAND_CHINA
                }
            )
            builder.setAccountInfo(
                nick,
                getConfig("sdkX_custom_email"),
                !isGlobalChannel
            )
        } else {
            accountSet = false
        }
    }
    // Without any account configuration a default is chosen by channel: Google Play and huawei get
    // GP_IXTAFEN, all others MAINLAND_CHINA.
    if (!accountSet) {
        builder.setPolicyAccount(
            if (isGlobalChannel) {
                EwPolicySDK.PolicyAccount.GP_IXTAFEN
            } else {
                EwPolicySDK.PolicyAccount.MAINLAND_CHINA
            }
        )
        logInfo("policy account not set, default value used")
    }
    // With null base and history URLs, everything shown comes from buildContent's HTML.
    webView.loadDataWithBaseURL(
        null,
        builder.buildContent(),
        "text/html; charset=utf-8",
        "utf-8",
        null
    )
    container.addView(
        webView,
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    )
    val closeBtn = ImageButton(this).apply {
        setBackgroundResource(R.drawable.sdkx_close)
        setOnClickListener { dialog.dismiss() }
    }
    container.addView(
        closeBtn,
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Places the button 16 dp from the top and the right; example: at density 2.625 the
            // margin is 16 × 2.625 = 42 px.
            gravity = Gravity.TOP or Gravity.RIGHT
            topMargin = (16 * resources.displayMetrics.density).toInt()
            rightMargin = topMargin
        }
    )
    dialog.show()
}

/**
 * first_channel goes through set-once so later calls keep the first value; every other key is
 * overwritten on each call.
 */
internal fun trackUserProperty(key: String, value: Any) {
    if (key == "first_channel") {
        YFDataAgent.trackUserSetOnce(
            mapOf(key to value)
        )
    } else {
        YFDataAgent.trackUserSet(
            mapOf(key to value)
        )
    }
}
