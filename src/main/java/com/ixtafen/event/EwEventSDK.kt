/*
 * Sends every logging, default-parameter and user-property call to one shared EventAnalytics
 * instance, which passes it to the analytics platforms that are ready and enabled. Each
 * EventPlatform constant offers the same calls limited to one platform: it sets its own
 * onlyThisPlatform flag, makes the ordinary EwEventSDK call, then clears the flag. EventAnalytics
 * reads that flag while deciding which platforms receive the call. DefaultEventPlatform offers the
 * unlimited Map-event and property calls.
 */
package com.ixtafen.event

import android.content.Context
import android.os.Bundle
import app.calls.CallSet
import com.ixtafen.event.analytics.EventAnalytics
import com.ixtafen.remote_config.EwAnalyticsSDK
import listener.EventListener
import reporting.EventReporter

object EwEventSDK {
    private var listeners = CallSet<EventReporter>()
    /**
     * The reporters in listeners are handed to EventAnalytics, which sends every event and user
     * property to each of them after the platforms.
     */
    private var analytics = EventAnalytics(listeners)
    private var platforms = emptyArray<EventPlatform>()

    @JvmStatic
    val firebasePlatform = EventPlatform.FIREBASE
    @JvmStatic
    val umengPlatform: EventPlatform = EventPlatform.UMENG
    @JvmStatic
    val yifanPlatform: EventPlatform = EventPlatform.YIFAN

    /**
     * EventAnalytics reads this at the end of each logEvent and passes it the event and merged
     * parameters; null means no callback. Only code inside this object can assign it.
     */
    @JvmStatic
    var eventListener: EventListener? = null
        private set

    @JvmStatic
    fun getInstance(): EwEventSDK = this

    @JvmStatic
    fun getEventPlatform(): DefaultEventPlatform = DefaultEventPlatform

    @JvmStatic
    fun logEvent(context: Context, event: String) {
        analytics.logEvent(context, event)
    }

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Bundle) {
        analytics.logEvent(context, event, params)
    }

    @JvmStatic
    fun addDefaultEventParameters(context: Context, key: String, value: Any) {
        analytics.addDefaultEventParameter(context, key, value)
    }

    @JvmStatic
    fun removeDefaultEventParameters(context: Context, key: String) {
        analytics.removeDefaultEventParameter(context, key)
    }

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        analytics.setUserProperty(context, propertyName, propertyValue)
    }

    /**
     * The cast picks the Any overload, so this call forwards instead of calling itself.
     */
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: String) {
        setUserProperty(context, propertyName, propertyValue as Any)
    }

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        analytics.logEvent(context, event, params)
    }



    @JvmStatic
    fun getProperty(name: String): String? {
        return analytics.getProperty(name)
    }

    /**
     * The unscoped calls: each enabled platform receives them, as with EwEventSDK's own.
     */
    object DefaultEventPlatform {
        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            EwEventSDK.logEvent(context, event, params)
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            EwEventSDK.setUserProperty(context, propertyName, propertyValue)
        }
    }

    /**
     * value pairs each constant with the AnalyticsPlatform constant of the same name.
     */
    enum class EventPlatform(val value: EwAnalyticsSDK.AnalyticsPlatform) {
        FIREBASE(EwAnalyticsSDK.AnalyticsPlatform.FIREBASE),
        UMENG(EwAnalyticsSDK.AnalyticsPlatform.UMENG),
        YIFAN(EwAnalyticsSDK.AnalyticsPlatform.YIFAN);

        /**
         * True only while a limited call runs. A true flag on one constant makes EventAnalytics
         * treat that platform as active, even if it is disabled, and treat the other two as
         * inactive.
         */
        var onlyThisPlatform = false

        private fun runOnlyThisPlatform(block: () -> Unit) {
            onlyThisPlatform = true
            block()
            onlyThisPlatform = false
        }


        /**
         * Example: umengPlatform.logEvent(ctx, "x") reaches only Umeng among the platforms.
         * Listeners, EventLog and eventListener still see the event because they are not checked
         * against the flags.
         */
        fun logEvent(context: Context, event: String) {
            runOnlyThisPlatform{ EwEventSDK.logEvent(context, event)}
        }


        fun logEvent(context: Context, event: String, params: Bundle) {
            runOnlyThisPlatform{ EwEventSDK.logEvent(context, event, params)}
        }


        fun addDefaultEventParameters(context: Context, key: String, value: Any) {
            runOnlyThisPlatform{ EwEventSDK.addDefaultEventParameters(context, key, value)}
        }


        fun removeDefaultEventParameters(context: Context, key: String) {
            runOnlyThisPlatform{ EwEventSDK.removeDefaultEventParameters(context, key)}
        }


        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            runOnlyThisPlatform{ EwEventSDK.setUserProperty(context, propertyName, propertyValue)}
        }


        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            runOnlyThisPlatform{ EwEventSDK.logEvent(context, event, params)}
        }
    }
}
