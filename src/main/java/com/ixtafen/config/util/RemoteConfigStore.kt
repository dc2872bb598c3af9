/*
 * Resolves remote configuration parameters to string values by checking named boolean statuses
 * kept in an in-memory store. loadConfig takes a JSON object of type "filters", passes its
 * variables and filters sections to JsonFilterMatcher, which works with the memory store, the
 * shared-prefs pool and the watched map, and then swaps in a freshly parsed parameter map.
 * getValue returns the first conditional value whose filters are all true in memory, reporting its
 * A/B pair to the value listener. onValueChanged re-runs the matching for watched entries whose
 * key hash matches the changed status and writes the results back into memory.
 */
package com.ixtafen.config.util

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.status.StatusManager
import com.ixtafen.status.StatusNotifier
import com.ixtafen.status.imp.MemoryStore
import com.ixtafen.status.imp.PreferenceStore
import com.ixtafen.status.imp.SharedPrefsStore
import keys.KeyValidator
import app.eventbus.StatusListener
import com.ixtafen.config.util.ConditionalValue
import com.ixtafen.config.util.ParamConfig
import com.ixtafen.config.util.WatchedParam
import org.json.JSONObject
import app.config.ChainedConfigValue
import app.config.StringConfigValue

class RemoteConfigStore : StatusListener {

    /**
     * Holds the boolean result for each filter name, and getValue reads filter results only from
     * this store.
     */
    private val memoryStatus = MemoryStore()
    private val statusPool = SharedPrefsStore("ew_config_status_pool")
    /**
     * Maps a filter's target key to the filters and key hash still being watched, and loadConfig
     * empties it on each accepted load.
     */
    private val watchedParams = HashMap<String, WatchedParam>()
    /**
     * Replaced as a whole at the end of loadConfig, so getValue never reads a partly filled map.
     */
    private var parameters = HashMap<String, ParamConfig>()
    private var valueListener: ((String, String) -> Unit)? = null

    fun setValueListener(listener: ((String, String) -> Unit)?) {
        valueListener = listener
    }

    fun getValue(key: String): ChainedConfigValue? {
        val param = parameters[key] ?: return null
        // The first conditional value whose filters all hold wins
        outer@ for (cv in param.conditionalValues) {
            for (filter in cv.filters) {
                // A filter that is false or has no stored value skips the whole conditional value,
                // while an empty filter list matches at once.
                if (memoryStatus.getBoolean(filter) != true) continue@outer
            }
            // The listener fires on every getValue call that lands on an A/B-tested value, not
            // just on the first one.
            cv.abTest?.let { valueListener?.invoke(it.first, it.second) }
            return StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, cv.value)
        }
        return StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, param.defaultValue)
    }

    fun loadConfig(json: JSONObject) {
        // Any other type returns before anything is cleared, so the earlier configuration stays in
        // effect.
        if (json.optString("type") != "filters") return
        watchedParams.clear()
        StatusNotifier.removeListener(this)

        json.optJSONObject("variables")?.let {
            parseFilters(it)
        }
        json.optJSONObject("filters")?.let {
            parseFilters(it)
        }

        // Without a parameters object the old parameter map is kept, even though the watched
        // entries were already reset above.
        val paramsJson = json.optJSONObject("parameters") ?: return
        val params = HashMap<String, ParamConfig>()
        val it = paramsJson.keys()
        while (it.hasNext()) {
            val key = it.next()
            val paramJson = paramsJson.optJSONObject(key) ?: continue
            params[key] = parseParameter(paramJson)
        }
        parameters = params
    }

    private fun parseFilters(json: JSONObject) {
        JsonFilterMatcher.applyFilters(
            jObject = json,
            sessionPool = memoryStatus,
            persistPool = statusPool,
            associatedParamMap = watchedParams,
            listener = this,
            readMap = ::findStatus
        )
    }

    private fun parseParameter(json: JSONObject): ParamConfig {
        val defaultValue = json.opt("defaultValue")?.toString().orEmpty()
        val conditionalArray = json.optJSONArray("conditionalValues")
        val conditionalValues = if (conditionalArray != null && conditionalArray.length() > 0) {
            ArrayList<ConditionalValue>(conditionalArray.length()).apply {
                for (i in 0 until conditionalArray.length()) {
                    val cvJson = conditionalArray.optJSONObject(i) ?: continue
                    // A conditional value with no filters array is dropped, whereas one with an
                    // empty array always matches in getValue.
                    val filtersArray = cvJson.optJSONArray("filters") ?: continue
                    val valueAny = cvJson.opt("value")
                    // A missing value becomes an empty string, so {"filters":["a"]} gives a value
                    // of "".
                    val valueString = if (valueAny == null) "" else valueAny.toString()
                    val filters = Array(filtersArray.length()) { "" }
                    for (j in filters.indices) {
                        filters[j] = filtersArray.optString(j).orEmpty()
                    }

                    // An A/B test is reported only when both experiment and variant are set
                    var abTest: Pair<String, String>? = null
                    if (cvJson.optBoolean("abtest")) {
                        val exp = cvJson.optString("exp")
                        val variant = cvJson.optString("variant")
                        // With abtest true but exp "" the pair stays null and nothing is reported.
                        if (exp.isNotEmpty() && variant.isNotEmpty()) {
                            abTest = exp to variant
                        }
                    }
                    val conditionalValue = ConditionalValue(valueString, filters, abTest)
                    add(conditionalValue)
                }
            }
        } else {
            ArrayList()
        }
        return ParamConfig(defaultValue, conditionalValues)
    }

    // Looks a status up in memory first, then in the pool, then globally
    private fun findStatus(key: String): Any? {
        return memoryStatus.read(key)
            ?: statusPool.read(key)
            ?: StatusManager.read(key)
    }

    override fun onValueChanged(
        key: String,
        newValue: Any,
        oldValue: Any?,
        store: PreferenceStore,
    ) {
        if (watchedParams.isEmpty()) return
        // Each watched entry stores a hash of the keys it depends on, and only entries matching
        // this key's hash are recomputed.
        val changedHash = KeyValidator.hashKey(key)
        val iterator = watchedParams.iterator()
        while (iterator.hasNext()) {
            val (targetKey, watched) = iterator.next()
            if (!KeyValidator.matchesHash(watched.keyHash, changedHash)) continue
            // The lambda adds every status key the matcher reads, not only the ones that cannot be
            // found.
            val missing = HashSet<String>()
            memoryStatus.setBoolean(
                targetKey,
                JsonFilterMatcher.matches(watched.filters) { statusKey ->
                    missing.add(statusKey)
                    // Listeners run before the store writes, so the changed key is read as newValue.
                    if (statusKey == key) newValue else findStatus(statusKey)
                }
            )
            if (missing.isNotEmpty()) {
                // If any key was read, the entry stays watched, now keyed to the hash of exactly
                // those keys.
                watched.keyHash = KeyValidator.hashAll(missing)
                continue
            }
            // An entry is removed only when its matching read no keys, and removing the last one
            // also removes this object as a listener.
            iterator.remove()
            if (watchedParams.isEmpty()) {
                StatusNotifier.removeListener(this)
            }
        }
    }
}
