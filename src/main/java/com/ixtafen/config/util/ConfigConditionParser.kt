/*
 * Turns a remote JSON config into, for each config name, the candidate values whose conditions fit
 * this build, the device locale, the clock and a random rollout. parseConfigs first runs each
 * entry of "conditions" through buildCondition, which applies the match helpers and keeps passing
 * conditions by id. It then resolves each entry of "configs" against that id map.
 * conditionRandomMap is read and written during the pass, so a rollout decision made for a
 * condition id is reused on later calls given the same map. randomValues carries one draw per
 * ab_test group across the conditions of a single parse.
 */
package com.ixtafen.config.util

import app.mainthread.BuildInfo
import com.vdurmont.semver4j.Semver
import condition.ConditionValue
import condition.ConfigCondition
import java.util.Locale
import kotlin.random.Random
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object ConfigConditionParser {
    /**
     * Tests the integer version code against a rule; an unknown rule, or a non-numeric value for
     * the comparison rules, lets the condition pass.
     */
    private fun matchVersionCode(condition:JSONObject, versionCode: Int):Boolean{
        val rule = condition.optString("rule")
        val value = condition.optString("value")
        when(rule){
            "in" -> {
                // List entries are parsed without trimming, so "1, 2" matches only 1.
                return value.split(",").any { it.toIntOrNull() == versionCode }
            }
            "nin" -> {
                return value.split(",").none { it.toIntOrNull() == versionCode }
            }
            "reg" -> {
                // The pattern may match anywhere in the decimal text, e.g. "^12" accepts both 120
                // and 1299.
                return Regex(value).containsMatchIn(versionCode.toString())
            }
        }
        // Example: rule "gte" with value "120" and version code 118 returns false, while value
        // "abc" returns true.
        val v = value.toIntOrNull() ?: return true
        when(rule){
            "eq" -> return versionCode == v
            "neq" -> return versionCode != v
            "gt" -> return versionCode > v
            "lt" -> return versionCode < v
            "gte" -> return versionCode >= v
            "lte" -> return versionCode <= v
        }
        return true
    }

    /**
     * Same rules as matchVersionCode, but ordered by semantic version; "in" and "nin" compare the
     * raw version text exactly, not by order.
     */
    private fun matchVersionName(condition:JSONObject, semver: Semver):Boolean{
        val rule = condition.optString("rule")
        val value = condition.optString("value")
        when(rule){
            "eq" -> return semver.isEqualTo(value)
            "neq" -> return !semver.isEqualTo(value)
            "gt" -> return semver.isGreaterThan(value)
            "lt" -> return semver.isLowerThan(value)
            "gte" -> return semver.isGreaterThanOrEqualTo(value)
            "lte" -> return semver.isLowerThanOrEqualTo(value)
            "in" -> return value.split(",").contains(semver.value)
            "nin" -> return !value.split(",").contains(semver.value)
            "reg" -> return Regex(value).containsMatchIn(semver.value)
        }
        // An unknown or empty rule accepts.
        return true
    }

    /**
     * Returns a ConfigCondition when every filter present in the JSON passes, otherwise null;
     * absent keys impose no restriction.
     */
    private fun buildCondition(
        condition: JSONObject,
        applicationId:String,
        semver:Semver,
        versionCode: Int,
        firstVersionSemver:Semver,
        conditionRandomMap:JSONObject,
        randomValues:HashMap<String, Double>,
    ):ConfigCondition?{
        // The labeled do-while(false) runs once; each break@should abandons the match and falls
        // through to return null.
        should@do{//平台为android，应用名与当前应用相符
            // A missing cond_version gives id 0.
            val id = condition.optInt("cond_version")
            // Defaulting to the current value makes an absent key match.
            if(condition.optString("application", applicationId) != applicationId) break@should
            if(condition.optString("flavor", BuildInfo.flavor?:"") != BuildInfo.flavor?:"") break@should
            if(condition.optString("platform", "android") != "android") break@should
            val versionCodeCondition = condition.optJSONObject("version_code")
            if (versionCodeCondition != null && !matchVersionCode(versionCodeCondition, versionCode)) break@should
            val versionName = condition.optJSONObject("version_name")
            if (versionName != null && !matchVersionName(versionName, semver)) break@should
            val firstVersionName = condition.optJSONObject("first_version_name")
            if (firstVersionName != null && !matchVersionName(firstVersionName, firstVersionSemver)) break@should

            // The default locale's language must appear in the array; an empty array rejects every
            // locale, since all() over no items is true.
            val languages = condition.optJSONArray("languages")
            if (languages != null && (0 until languages.length())
                    .asSequence()
                    .all{
                        languages.optString(it) != Locale.getDefault().language
                    }
            ) break@should
            val countries = condition.optJSONArray("countries")
            if(countries != null && (0 until countries.length())
                    .asSequence()
                    .all {
                        countries.optString(it) != Locale.getDefault().country
                    }
            ) break@should
            // Name/value pairs travel with the condition; entries with an empty name or value are
            // dropped, and props is null only when the key is absent.
            val properties = condition.optJSONArray("properties")
            val props:HashMap<String, String>? = if (properties != null) {
                val map = HashMap<String, String>()
                (0 until properties.length())
                    .asSequence()
                    .forEach {
                        properties.getJSONObject(it)?.let { item ->
                            val name = item.optString("name")
                            val value = item.optString("value")
                            if (name.isNotEmpty() && value.isNotEmpty()) {
                                map[name] = value
                            }
                        }
                    }
                map
            } else null
            // requestBefore: true while before the deadline, false while waiting for the start time
            var requestTime = 0L
            var requestBefore: Boolean? = null
            val requestBeforeTime = condition.optJSONObject("request_before_time")
            if (requestBeforeTime != null) {
                val gmt = requestBeforeTime.optBoolean("gmt")
                // The time is in seconds; without gmt it is read as local wall-clock time and
                // shifted by the zone's raw offset, e.g. 100000 s in a +8 h zone gives 100,000,000
                // − 28,800,000 = 71,200,000 ms.
                var time = requestBeforeTime.optInt("time").toLong() * 1000
                if(!gmt){
                    time -= TimeZone.getDefault().rawOffset
                }
                // Once past the deadline the condition no longer applies.
                if(System.currentTimeMillis() > time) break@should
                requestTime = time
                requestBefore = true
            }

            // A start time already reached changes nothing; a future one overrides any deadline
            // set above, so requestBefore false with the start time wins when both are present.
            val requestAfterTime = condition.optJSONObject("request_after_time")
            if (requestAfterTime != null) {
                val gmt = requestAfterTime.optBoolean("gmt")
                var time = requestAfterTime.optInt("time").toLong() * 1000
                if(!gmt){
                    time -= TimeZone.getDefault().rawOffset
                }
                if(System.currentTimeMillis() < time){
                    requestBefore = false
                    requestTime = time
                }
            }
            val ab = condition.optString("ab_test")
            // Rollout only applies to a fraction strictly between 0 and 1; a missing key gives
            // NaN, which fails both comparisons and so passes.
            val rand = condition.optDouble("random_per")
            if(rand > 0 && rand < 1){
                // The first decision for a condition id is stored in conditionRandomMap; later
                // calls only reuse it.
                if(conditionRandomMap.isNull(id.toString())) {
                    if(ab.isEmpty()){
                        // Seeded from the clock times the id, so the draw is not repeatable; the
                        // stored result keeps it stable.
                        val passed = Random(System.currentTimeMillis() * id).nextDouble() < rand
                        conditionRandomMap.put(id.toString(), passed)
                        if(!passed) break@should
                    }else{
                        // Conditions sharing an ab_test name split one draw: a pass sets the group
                        // value to 100.0 so no later condition in the group passes, and a miss
                        // subtracts this share. Example: draw 0.5 fails rand 0.3 and leaves 0.2,
                        // which then passes a second condition with rand 0.4.
                        val random = randomValues[ab] ?: Random(System.currentTimeMillis() * id).nextDouble()
                        randomValues[ab] = if(random < rand) 100.0 else random - rand
                        conditionRandomMap.put(id.toString(), random < rand)
                        if(random >= rand) break@should
                    }
                } else if (!conditionRandomMap.optBoolean(id.toString())) {
                    // A stored false keeps rejecting without a new draw.
                    break@should
                }
            }
            return ConfigCondition(id, requestBefore, requestTime, props)
        }while(false)
        return null
    }

    /**
     * Returns null when "switch" is false or "configs" is missing; otherwise maps each config name
     * to its candidate values, highest condition id first.
     */
    fun parseConfigs(
        config: JSONObject,
        conditionRandomMap: JSONObject
    ):HashMap<String, ArrayList<ConditionValue<String, ConfigCondition>>>?{
        if(!config.optBoolean("switch")) return null
        val conditions = config.optJSONArray("conditions") ?: JSONArray()
        val applicationId = BuildInfo.applicationId
        // Build info is read once here and shared by every buildCondition call.
        val semver = Semver(BuildInfo.versionName)
        val firstVersionSemver = Semver(BuildInfo.firstVersionName)
        val versionCode = BuildInfo.versionCode
        // Scoped to this call, so ab_test groups only split draws among conditions parsed
        // together.
        val randomValues = HashMap<String, Double>()
        // Passing conditions with the same id overwrite one another, and the last one is kept.
        val ids = HashMap<Int, ConfigCondition>().also {
            (0 until conditions.length())
                .asSequence()
                .forEach { index ->
                    conditions.optJSONObject(index)?.let { condition ->
                        buildCondition(
                            condition,
                            applicationId,
                            semver,
                            versionCode,
                            firstVersionSemver,
                            conditionRandomMap,
                            randomValues
                        )?.let { cond -> it[cond.id] = cond }
                    }
                }
        }
        // Marker condition with id -1, used for device overrides.
        val NO_CONDITION = ConfigCondition(-1)
        val keys = config.optJSONArray("configs") ?: return null
        return HashMap<String, ArrayList<ConditionValue<String, ConfigCondition>>>().also {
            (0 until keys.length())
                .asSequence()
                .forEach { index ->
                    keys.optJSONObject(index)?.let { item ->
                        item.optString("name").takeUnless { n->n.isEmpty() }?.let { name ->
                            val devices = item.optJSONObject("devices")
                            val uuids = devices?.optJSONArray("uuids")
                            // A device whose uuid is listed takes devices.value for this name and
                            // skips its "values" entirely.
                            if (devices != null && uuids != null && (0 until uuids.length())
                                    .asSequence()
                                    .any { s -> uuids.optString(s) == BuildInfo.uuid }
                            ) {
                                // Listed test devices get the fixed value without any condition
                                it[name] = arrayListOf(ConditionValue(devices.optString("value"), NO_CONDITION))
                                return@let
                            }
                            val list = ArrayList<ConditionValue<String, ConfigCondition>>()
                            item.optJSONArray("values")?.let { values ->
                                (0 until values.length())
                                    .asSequence()
                                    .forEach { valIndex ->
                                        val value = values.optJSONObject(valIndex)
                                        // Entries without a "value" key, or with JSON null, are
                                        // skipped.
                                        if(value == null || value.isNull("value")){
                                            return@forEach
                                        }
                                        val text = value.optString("value")
                                        // A missing "condition" key looks up id 0; values whose
                                        // condition did not pass or does not exist are dropped.
                                        val cond = ids[value.optInt("condition")]
                                        if(cond != null) list.add(ConditionValue(text, cond))
                                    }
                            }
                            // Sorts by condition id descending, e.g. ids 3 and 7 put the id-7
                            // value first.
                            list.also { l-> l.sortWith{ b, b1 -> b1.condition.id - b.condition.id } }
                            // A name with no surviving values still maps to an empty list; a
                            // repeated name replaces the earlier entry.
                            it[name] = list
                        }
                    }
                }
        }
    }
}
