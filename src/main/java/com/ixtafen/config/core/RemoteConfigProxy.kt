/*
 * Resolves config values against a per-source cache, persisted as one JSON string in a PrefsStore.
 * Depending on what the platform reports for a key, a cached value can be kept over a different
 * remote one. Construction loads the cache and then initializes the platform with the listener
 * set. Each fetch compares the cached and remote values, notifies the config store and SDK
 * listeners, and writes back through store. values and json mirror the same entries, and json is
 * the form that gets serialized.
 */
package com.ixtafen.config.core

import app.quavaza.QuavaZaConfig
import android.app.Application
import app.calls.CallSet
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.util.IdCounter
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.shared_preferences.PrefsStore
import com.ixtafen.remote_config.shared_preferences.PrefsStoreFactory
import app.events.BannerEvent
import org.json.JSONObject
import app.config.StringConfigValue
import app.config.ChainedConfigValue
import app.config.WebViewMessage

class RemoteConfigProxy(
    application: Application,
    remoteSource: EwConfigSDK.RemoteSource,
    listener: CallSet<BannerEvent>
) : ConfigProxy(
    when (remoteSource) {
        EwConfigSDK.RemoteSource.FIREBASE -> 1
        EwConfigSDK.RemoteSource.UMENG -> 2
        EwConfigSDK.RemoteSource.YIFAN -> 3
        EwConfigSDK.RemoteSource.CUSTOM -> 4
        EwConfigSDK.RemoteSource.IXTAFEN -> 5
    }
) {
    private val prefs: PrefsStore = PrefsStoreFactory.open(application)
    private val values = HashMap<String, String>()
    private val json: JSONObject
    private val savingKeys = HashSet<String>()
    private var isSaving = false

    init {
        // An empty store yields "{}", whose length of 2 is what the check below treats as nothing
        // stored.
        var information = prefs.getString(platform.getSourceName(), "{}")
        // Copy the shared "config_data" entry when nothing is stored under the platform's key
        if (IdCounter.getCounter() < 42 && information.length == 2) {
            prefs.getString("config_data", "{}").also {
                // Only a non-empty object is copied. It is written under the platform's key, so
                // the next construction finds data there and skips this step.
                if (it.length > 2) {
                    prefs.edit().apply {
                        putString(platform.getSourceName(), it)
                        apply()
                    }
                    information = it
                }
            }
        }
        // Stored text that fails to parse leaves an empty cache instead of failing construction.
        json = try {
            JSONObject(information)
        } catch (e: Exception) {
            JSONObject()
        }
        // optString returns nested or non-string entries in their text form.
        json.keys().forEach { key ->
            values[key] = json.optString(key)
        }

        // Runs last, after values and json are filled.
        platform.initialize(application, listener)
    }

    // values is updated at once, but json and the preference change only when a save runs. A call
    // arriving while isSaving is true just queues its key. Queued keys are copied from values into
    // json at the start of the next save, so they reach the preference only when store is called
    // again.
    private fun store(key: String, value: String) {
        values[key] = value
        if (isSaving) {
            // written together with the next save
            savingKeys.add(key)
        } else {
            isSaving = true
            try {
                if (savingKeys.isNotEmpty()) {
                    // Copied before clearing so the loop works on a snapshot of the queued keys.
                    val keys = HashSet(savingKeys)
                    savingKeys.clear()
                    keys.forEach { values[it]?.also { v -> json.put(it, v) } }
                }
                json.put(key, value)
                prefs.edit().apply {
                    putString(platform.getSourceName(), json.toString())
                    apply()
                }
            } catch (e: Exception) {
            }
            isSaving = false
        }
    }

    // Handles three cases. A key with no cached value resolves to the remote value or the default
    // and is cached. A key with both a cached and a remote value lets platform.getBooleanValue
    // decide which wins. A key with only a cached value returns it unchanged.
    override fun fetch(key: String, defaultValue: String?): WebViewMessage {
        val localValue = values[key]?.let { StringConfigValue(EwAnalyticsSDK.ValueSource.LOCAL, it) }
        val remoteValue = ConfigProxy.DebugOverride.readOverride(key)
            ?: platform.getValue2(key)?.takeIf { it.getString().isNotBlank() }
        var value: ChainedConfigValue
        if (localValue == null) {
            value = remoteValue ?: StringConfigValue(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
            // Notification is skipped only when the platform reports true for the key and a remote
            // value exists. After notifying, detachNext may swap in another value, which is then
            // returned and cached.
            if (platform.getBooleanValue(key) != true || remoteValue == null) {
                value.apply {
                    setLocked(false)
                    setSource(EwAnalyticsSDK.ValueSource.REMOTE)
                    EwAnalyticsSDK.getConfigStore()?.onParamGet(key, this)
                    setSource(EwAnalyticsSDK.ValueSource.LOCAL)
                    EwConfigSDK.analyticsListener?.onParamGet(key, this)
                    EwConfigSDK.paramListener?.onParamGet(key, this)
                    setLocked(true)
                }
                value = value.detachNext() ?: value
            }

            // A STATIC value with a null default is stored through getString() instead.
            if (value.getSource() == EwAnalyticsSDK.ValueSource.STATIC && defaultValue != null) {
                store(key, defaultValue)
            } else {
                store(key, value.getString())
            }
        } else if (remoteValue != null) {
            value = remoteValue
            // !== on enum constants compares identity, which gives the same result as !=. A remote
            // value whose source is not REMOTE, or whose text equals the cache, is simply cached
            // again.
            if (value.getSource() !== EwAnalyticsSDK.ValueSource.REMOTE || localValue.getString() == value.getString()) {
                store(key, value.getString())
            } else {
                // With cache "a" and remote "b": false returns "a" and writes nothing. True
                // reports the change to both listeners and caches "b". Null also notifies the
                // config store, then caches whatever detachNext leaves if it differs from "a".
                val needTakeEffect = platform.getBooleanValue(key)
                if (needTakeEffect == false) {
                    value = localValue
                } else if (needTakeEffect == true) {
                    value.apply {
                        EwConfigSDK.analyticsListener?.onParamChanged(key, this, localValue)
                        EwConfigSDK.paramListener?.onParamChanged(key, this, localValue)
                    }
                    store(key, value.getString())
                } else {
                    value.apply {
                        setLocked(false)
                        setSource(EwAnalyticsSDK.ValueSource.REMOTE)
                        EwAnalyticsSDK.getConfigStore()?.onParamChanged(key, this, localValue)
                        setSource(EwAnalyticsSDK.ValueSource.LOCAL)
                        EwConfigSDK.analyticsListener?.onParamChanged(key, this, localValue)
                        EwConfigSDK.paramListener?.onParamChanged(key, this, localValue)
                        setLocked(true)
                    }
                    value = value.detachNext() ?: value
                    if (value.getString() != localValue.getString()) {
                        store(key, value.getString())
                    }
                }
            }
        } else {
            value = localValue
        }
        val logger = QuavaZaConfig
        if (logger.isEnabled()) {
            logger.log("getValue", "[${key}:${value.getString()}]", if (value.getSource() == EwAnalyticsSDK.ValueSource.STATIC) "source:static" else if (value.getSource() == EwAnalyticsSDK.ValueSource.LOCAL) "source:local" else "source:remote")
        }
        // The last argument is true only when the key had no cached value.
        platform.onKeyChanged(key, value, localValue == null)
        return value
    }
}
