/*
 * Sends events, default parameters and user properties to Firebase, Umeng and YFDataAgent. Each
 * platform is checked against a ready flag, an enabled flag and the onlyThisPlatform flags on
 * EwEventSDK.EventPlatform. Default parameters reach Firebase through setDefaultEventParameters
 * whenever they change. Umeng and YFDataAgent get them merged into each event's map instead. Every
 * logEvent then passes the map to each EventReporter in listeners, writes an EventLog line naming
 * the platforms that took the event, and notifies EwEventSDK.eventListener.
 */
package com.ixtafen.event.analytics

import android.content.Context
import android.os.Bundle
import app.calls.CallSet
import com.ixtafen.event.EwEventSDK
import com.ixtafen.status.StatusManager
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import logging.EventLog
import reporting.EventReporter
import java.util.concurrent.ConcurrentHashMap

open class EventAnalytics(private val listeners: CallSet<EventReporter>) {

    private var firebaseReady = false
    private var umengReady = false
    private var yifanReady = false

    private var firebaseEnabled = true
    private var umengEnabled = true
    private var yifanEnabled = true

    /**
     * Holds the string form of each value given to setUserProperty and is read only by
     * getProperty.
     */
    private val properties = HashMap<String, String>()
    /**
     * Each event copies this map into a new HashMap, so later changes to the defaults do not alter
     * a map already sent.
     */
    private val defaultEventParameters = ConcurrentHashMap<String, Any>()

    init {
        initReadyFlags()
    }

    /**
     * Copies only non-null entries into result and overwrites keys already there, so event values
     * win over defaults. Example: defaults {a=1} and bundle {a=2, b=null} give {a=2}.
     */
    private fun Bundle.toMap(result: HashMap<String, Any>): HashMap<String, Any> {
        keySet().forEach {
            val value = get(it)
            if (value != null) {
                result[it] = value
            }
        }
        return result
    }

    private fun initReadyFlags() {
        try {
            firebaseReady = true
        } catch (e: Throwable) {}
        try {
            umengReady = true
        } catch (e: Throwable) {}
        try {
            yifanReady = true
        } catch (e: Throwable) {}
    }

    /**
     * Always needs firebaseReady. Its own limit flag forces it active, another platform's limit
     * flag makes it inactive, and otherwise firebaseEnabled decides.
     */
    private fun isFirebaseActive(): Boolean {
        return firebaseReady
                && if (EwEventSDK.firebasePlatform.onlyThisPlatform) {
            true
        } else if (EwEventSDK.umengPlatform.onlyThisPlatform
            || EwEventSDK.yifanPlatform.onlyThisPlatform){
            false
        } else {
            firebaseEnabled
        }
    }

    /**
     * The Boolean result tells logEvent whether to add this platform to the log tag.
     */
    private fun logFirebaseEvent(context: Context, event: String, bundle: Bundle?): Boolean {
        if (!isFirebaseActive()) {
            return false
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        return true
    }

    private fun logUmengEvent(context: Context, event: String, map: Map<String, Any>?): Boolean {
        if (!isUmengActive()) {
            return false
        }
        // A null map means there are no parameters and no defaults, so the event is sent without a
        // parameter object.
        if (map == null) {
            MobclickAgent.onEvent(context, event)
        } else {
            MobclickAgent.onEventObject(context, event, map)
        }
        return true
    }

    private fun logYifanEvent(event: String, map: Map<String, Any>?): Boolean {
        if (!isYifanActive()) {
            return false
        }
        YFDataAgent.trackEvents(event, map)
        return true
    }

    /**
     * Types outside the six listed, such as Short or a List, are stored as their toString text.
     */
    private fun Map<String, Any>.toBundle(): Bundle {
        val bundle = Bundle()
        for ((k, v) in this) {
            when (v) {
                is Int -> bundle.putInt(k, v)
                is Long -> bundle.putLong(k, v)
                is Boolean -> bundle.putBoolean(k, v)
                is String -> bundle.putString(k, v)
                is Float -> bundle.putFloat(k, v)
                is Double -> bundle.putDouble(k, v)
                else -> bundle.putString(k, v.toString())
            }
        }
        return bundle
    }

    /**
     * Firebase receives the whole current default set on every change. Umeng and YFDataAgent only
     * see defaults when an event is logged.
     */
    fun addDefaultEventParameter(context: Context, key: String, value: Any) {
        defaultEventParameters[key] = value
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(defaultEventParameters.toBundle())
        }
        EventLog.log("addDefaultEventParameters", "key:$key", "value:$value")
    }

    /**
     * Same rule as Firebase. In addition, umengBlocked turns Umeng off unless Umeng's own limit
     * flag is set.
     */
    protected fun isUmengActive(): Boolean {
        return umengReady
                && if (EwEventSDK.umengPlatform.onlyThisPlatform) {
            true
        } else if (umengBlocked || EwEventSDK.firebasePlatform.onlyThisPlatform
            || EwEventSDK.yifanPlatform.onlyThisPlatform){
            false
        } else {
            umengEnabled
        }
    }

    protected fun isYifanActive(): Boolean {
        return yifanReady
                && if (EwEventSDK.yifanPlatform.onlyThisPlatform) {
            true
        } else if (EwEventSDK.firebasePlatform.onlyThisPlatform
            || EwEventSDK.umengPlatform.onlyThisPlatform){
            false
        } else {
            yifanEnabled
        }
    }

    /**
     * Firebase gets a null bundle here because it already holds the defaults. With no defaults,
     * paramsMap is null for Umeng, YFDataAgent, listeners and eventListener alike. Tag example:
     * only Firebase and Umeng active gives "platform:[firebase,umeng,]".
     */
    fun logEvent(context: Context, event: String) {
        //只有在设置了defaultEventParameters并且在集合不为空的情况下才重新创建集合
        val paramsMap: HashMap<String, Any>? = if (defaultEventParameters.isNotEmpty()) {
            HashMap(defaultEventParameters)
        } else {
            null
        }
        val tag = StringBuilder("platform:[")
        if (logFirebaseEvent(context, event, null)) {
            tag.append("firebase,")
        }
        if (logUmengEvent(context, event, paramsMap)) {
            tag.append("umeng,")
        }
        if (logYifanEvent(event, paramsMap)) {
            tag.append("yifan")
        }
        listeners.forEachCall { sendEvent(event, paramsMap) }
        EventLog.log("logEvent", event, tag.append(']').toString())
        EwEventSDK.eventListener?.onEvent(event, paramsMap)
    }

    /**
     * Firebase gets the bundle unchanged. The other receivers get the defaults with the bundle's
     * entries laid over them.
     */
    fun logEvent(context: Context, event: String, params: Bundle) {
        val tag = StringBuilder("platform:[")
        if (logFirebaseEvent(context, event, params)) {
            tag.append("firebase,")
        }
        val map = params.toMap(HashMap(defaultEventParameters))
        if (logUmengEvent(context, event, map)) {
            tag.append("umeng,")
        }
        if (logYifanEvent(event, map)) {
            tag.append("yifan")
        }
        EventLog.log("logEvent", event, map, tag.append(']').toString())
        listeners.forEachCall { sendEvent(event, map) }
        EwEventSDK.eventListener?.onEvent(event, map)
    }

    /**
     * Firebase gets only params, converted by toBundle. The map for the rest starts from the
     * defaults, then putAll lets params replace matching keys.
     */
    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        val tag = StringBuilder("platform:[")
        if (isFirebaseActive()) {
            tag.append("firebase,")
            logFirebaseEvent(context, event, params.toBundle())
        }

        val map = HashMap(defaultEventParameters)
        map.putAll(params)
        if (logUmengEvent(context, event, map)) {
            tag.append("umeng,")
        }
        if (logYifanEvent(event, map)) {
            tag.append("yifan")
        }
        listeners.forEachCall { sendEvent(event, map) }
        EventLog.log("logEvent", event, map, tag.append(']').toString())
        EwEventSDK.eventListener?.onEvent(event, map)
    }

    /**
     * value is null when the key was absent. Firebase is reset to the remaining set, which is an
     * empty bundle once none are left.
     */
    fun removeDefaultEventParameter(context: Context, key: String) {
        val value = defaultEventParameters.remove(key)
        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(defaultEventParameters.toBundle())
        }
        EventLog.log("removeDefaultEventParameters", "key:$key", "value:$value")
    }

    /**
     * Firebase, the cache, listeners and the log get the string form. YFDataAgent gets the
     * original typed value, and StatusManager stores it under the setter for its type.
     */
    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val value = propertyValue.toString()
        properties[propertyName] = value

        if (isFirebaseActive()) {
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, value)
        }
        if (isYifanActive()) {
            YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
        }
        when (propertyValue) {
            is Boolean -> {
                StatusManager.setBoolean(propertyName, propertyValue)
            }
            is Int -> {
                StatusManager.setInt(propertyName, propertyValue)
            }
            is Long -> {
                StatusManager.setLong(propertyName, propertyValue)
            }
            is Float -> {
                StatusManager.setFloat(propertyName, propertyValue)
            }
            is String -> {
                StatusManager.setString(propertyName, propertyValue)
            }
            is Double -> {
                // StatusManager gets a Float, so a Double loses precision. For example, 0.1 is
                // stored as the nearest float.
                StatusManager.setFloat(propertyName, propertyValue.toFloat())
            }
            else -> {
                StatusManager.setString(propertyName, propertyValue.toString())
            }
        }
        listeners.forEachCall { sendPayload(propertyName, value) }
        EventLog.log("setUserProperty", "propertyName:$propertyName", "propertyValue:$value")
    }

    /**
     * Returns the last string stored by setUserProperty on this instance, or null if none. The
     * platforms are not queried.
     */
    fun getProperty(name: String): String? {
        return properties[name]
    }

    companion object {
        /**
         * Kept in the companion, so one value covers every instance. Only isUmengActive reads it.
         */
        private var umengBlocked = false
    }
}
