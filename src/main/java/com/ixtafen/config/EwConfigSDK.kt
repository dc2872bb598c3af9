/*
 * Exposes typed config reads through one enum constant per remote source. The static getBoolean
 * delegates to whichever constant RemoteSourceDetector picks when the object is first initialized.
 * Each constant owns a listener set and a proxy. Reads go to a RemoteConfigProxy once
 * createImpInstance has run on that constant, and to a DefaultConfigProxy built with its numeric
 * id before then. Both proxies read the three static listener fields while they fetch values.
 */
package com.ixtafen.config

import android.app.Application
import app.calls.CallSet
import callback.ConfigReporter
import config.ConfigStore
import com.ixtafen.config.core.ConfigProxy
import com.ixtafen.config.core.DefaultConfigProxy
import com.ixtafen.config.core.RemoteConfigProxy
import com.ixtafen.config.util.RemoteSourceDetector
import com.ixtafen.remote_config.EwAnalyticsSDK
import app.events.BannerEvent
import app.events.WebEventListener
import app.config.WebViewMessage

object EwConfigSDK {
    @JvmStatic
    var reporter: ConfigReporter? = null
    @JvmStatic
    var paramListener: WebEventListener? = null
    @JvmStatic
    var analyticsListener: ConfigStore? = null

    /**
     * Goes through currentSource's proxy, so until createImpInstance runs on that constant the
     * value comes from its DefaultConfigProxy.
     */
    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return currentSource.getBooleanValue(key, defaultValue)
    }

    private val firebaseSource = RemoteSource.FIREBASE
    @JvmStatic
    val umengSource = RemoteSource.UMENG
    private val yifanSource = RemoteSource.YIFAN
    private val customSource = RemoteSource.CUSTOM
    private val ixtafenSource = RemoteSource.IXTAFEN
    /**
     * Resolved once, when EwConfigSDK is first initialized.
     */
    private var currentSource = RemoteSourceDetector.getRemoteSource()

    @JvmStatic
    fun getRemoteSource(): RemoteSource = currentSource

    /**
     * The constructor argument is read only in init to derive the numeric id; it is not kept as a
     * property.
     */
    enum class RemoteSource(source: EwAnalyticsSDK.RemoteSource) {
        FIREBASE(EwAnalyticsSDK.RemoteSource.FIREBASE),
        UMENG(EwAnalyticsSDK.RemoteSource.UMENG),
        YIFAN(EwAnalyticsSDK.RemoteSource.YIFAN),
        IXTAFEN(EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet),
        CUSTOM(EwAnalyticsSDK.RemoteSource.CUSTOM);

        private val source: Int
        private val paramLoadedListeners = CallSet<BannerEvent>()
        private var imp: ConfigProxy? = null

        init {
            // Maps to ids 1 to 5, the same numbering ConfigProxy uses to pick a platform. The when
            // is exhaustive, so any new EwAnalyticsSDK.RemoteSource constant needs a branch here
            // before this compiles.
            this.source = when (source) {
                EwAnalyticsSDK.RemoteSource.FIREBASE -> 1
                EwAnalyticsSDK.RemoteSource.UMENG -> 2
                EwAnalyticsSDK.RemoteSource.YIFAN -> 3
                EwAnalyticsSDK.RemoteSource.CUSTOM -> 4
                EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet -> 5
            }
        }

        /**
         * Each call builds a new RemoteConfigProxy and replaces any earlier one. It is handed this
         * constant's listener set, so listeners added before or after the call go into the same
         * CallSet.
         */
        fun createImpInstance(application: Application) {
            imp = RemoteConfigProxy(application, this, paramLoadedListeners)
        }

        /**
         * Declared after init so that source is already assigned when this fallback proxy is
         * built.
         */
        private val defaultImp = DefaultConfigProxy(this.source)

        /**
         * imp stays null until createImpInstance runs.
         */
        internal val proxy: ConfigProxy
            get() = imp ?: defaultImp

        fun isSupport(): Boolean {
            // False when the proxy fell back to id 6. For example, UMENG has source 2, but
            // proxy.sourceId becomes 6 when RemoteSourceDetector.isUmengAvailable() is false.
            return proxy.sourceId == source
        }

        fun addOnParamsLoadedListener(listener: BannerEvent) {
            paramLoadedListeners.add(listener)
        }

        fun removeOnParamsLoadedListener(listener: BannerEvent) {
            paramLoadedListeners.remove(listener)
        }

        fun get(key: String): WebViewMessage {
            // The null default means that a key with neither a cached nor a platform value falls
            // back to a StringConfigValue built from null.
            return proxy.fetch(key, null)
        }

        // Returns the value only when its source is REMOTE; any other value gives null.
        fun getOnlineParam(key: String): String? {
            val value = get(key)
            return if (value.getSource() == EwAnalyticsSDK.ValueSource.REMOTE) value.getString() else null
        }

        fun getBooleanValue(key: String, def: Boolean = false): Boolean {
            return proxy.getBoolean(key, def)
        }

        fun getDoubleValue(key: String, def: Double = 0.0): Double {
            return proxy.getDouble(key, def)
        }

        fun getFloatValue(key: String, def: Float = 0f): Float {
            return proxy.getFloat(key, def)
        }

        fun getIntValue(key: String, def: Int = 0): Int {
            return proxy.getInt(key, def)
        }

        fun getLongValue(key: String, def: Long = 0): Long {
            return proxy.getLong(key, def)
        }

        fun getStringValue(key: String, def: String = ""): String {
            return proxy.getString(key, def)
        }

        /**
         * Reports the status of the proxy's platform unchanged.
         */
        fun loadState(): Int {
            return proxy.loadState
        }
    }
}
