/*
 * Evaluates MongoDB-style JSON filters against values looked up by key through a callback, and
 * stores the results. matches hands the filter to matchesObject, which walks every key. Logical
 * keys ($or, $and, $nor, $not) recurse into nested filters. Other keys go to matchesField, which
 * fetches the value and applies an operator or plain equality. applyFilters runs this per
 * top-level key: $random entries seed persistPool once, and other entries write their boolean
 * result to sessionPool and record which field names were read, so the filter is saved in
 * associatedParamMap and the listener is registered.
 */
package com.ixtafen.config.util

import com.vdurmont.semver4j.Semver
import com.ixtafen.status.StatusNotifier
import com.ixtafen.status.imp.PreferenceStore
import com.ixtafen.config.util.WatchedParam
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject
import app.eventbus.StatusListener
import keys.KeyValidator

object JsonFilterMatcher {

    /**
     * 入口方法
     */
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        // A filter with no keys matches, since matchesObject returns true after an empty loop.
        return matchesObject(jObject, map)
    }

    /**
     * 函数处理对象类型（包含所有键值对）:
     */
    private fun matchesObject(obj: JSONObject, callback: (String) -> Any?): Boolean {
        // Keys act as an implicit AND: the first failing key returns false, so later keys are
        // never evaluated and the callback is not invoked for them.
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            when (key) {
                // 逻辑运算符的值缺失时忽略该条件
                "\$or" -> {
                    // optJSONArray gives null for a non-array value too, so {"$or": 5} is skipped
                    // exactly like a missing operand.
                    val filters = obj.optJSONArray(key)
                    if (filters != null && !matchesAny(filters, callback)) return false
                }
                "\$and" -> {
                    val filters = obj.optJSONArray(key)
                    if (filters != null && !matchesAll(filters, callback)) return false
                }
                "\$nor" -> {
                    val filters = obj.optJSONArray(key)
                    if (filters != null && !matchesNone(filters, callback)) return false
                }
                "\$not" -> {
                    val innerFilter = obj.optJSONObject(key)
                    if (innerFilter != null && !notMatches(innerFilter, callback)) return false
                }
                else -> {
                    // opt returns null only for an absent key; a JSON null comes back as
                    // JSONObject.NULL, which is non-null and so still goes to matchesField.
                    val value = obj.opt(key)
                    if (value != null) {
                        if (!matchesField(key, value, callback)) return false
                    }
                }
            }
        }
        return true
    }

    /**
     * With fewer than two elements nothing is stored. For two Ints, nextInt excludes the upper
     * bound, so [1, 5] stores 1 to 4, and it throws when max <= min. A mixed pair such as [1, 2.5]
     * takes the float branch. Seeding with the current time makes calls within the same
     * millisecond give the same value.
     */
    private fun generateRandomValue(key: String, array: JSONArray, store: PreferenceStore) {
        if (array.length() < 2) return
        val min = array.opt(0)
        val max = array.opt(1)
        if (min is Int && max is Int) {
            store.setInt(key, Random(System.currentTimeMillis()).nextInt(min, max));
        } else if (min is Number && max is Number) {
            // Any other numeric pair, such as [0.5, 1.5], stores a float between min and max.
            store.setFloat(key, Random(System.currentTimeMillis()).nextFloat() * (max.toFloat() - min.toFloat()) + min.toFloat());
        }
    }

    /**
     * Inclusive range test: with [1, 5] and target 3, this checks 3 >= 1 and 3 <= 5. A non-array
     * operand, fewer than two elements, a null bound or a null target gives false.
     */
    private fun matchesBetween(value: Any, target: Any?): Boolean {
        if (value !is JSONArray || value.length() < 2) return false
        if (target == null) return false
        val operand1 = value.opt(0) ?: return false
        val operand2 = value.opt(1) ?: return false
        return compareValues(operand1, target, { a, b -> a >= b }, { v1, v2 -> v1.isGreaterThanOrEqualTo(v2) }) &&
                compareValues(operand2, target, { a, b -> a <= b }, { v1, v2 -> v1.isLowerThanOrEqualTo(v2) })
    }

    private fun compareValues(
        value: Any,
        target: Any?,
        numericOp: (Double, Double) -> Boolean,
        semverOp: (Semver, String) -> Boolean
    ): Boolean {
        // The lambdas get the target first and the operand second, so {"$gt": 10} with target 12
        // evaluates 12 > 10. If either side is not a Number, the target is parsed as a Semver and
        // compared with the operand's string, e.g. "1.2.3" against "1.2.0". Semver throws if the
        // target string is not a valid version.
        if (target == null) return false
        return if (target is Number && value is Number) {
            numericOp(target.toDouble(), value.toDouble())
        } else {
            val v1 = Semver(target.toString())
            val v2 = value.toString()
            semverOp(v1, v2)
        }
    }

    /**
     * Matching uses element equals, so an Int 1 in the array does not equal a Long 1 or Double 1.0
     * target.
     */
    private fun containsValue(value: Any?, target: Any?): Boolean {
        if (value !is JSONArray) {
            return false
        }
        if (target == null) return false
        for (i in 0 until value.length()) {
            if (value.opt(i) == target) {
                return true
            }
        }
        return false
    }

    /**
     * A null target counts as absent and matches, but a non-array operand gives false, so
     * {"$notIn": 5} never matches.
     */
    private fun notInArray(value: Any?, target: Any?): Boolean {
        if (value !is JSONArray) {
            return false
        }
        if (target == null) return true
        for (i in 0 until value.length()) {
            if (value.opt(i) == target) {
                return false
            }
        }
        return true
    }

    /**
     * Both sides are compared as strings with the target first: $startsWith "ab" with target "abc"
     * tests "abc".startsWith("ab"). A null target fails.
     */
    private fun stringCompare(value: Any, target: Any?, op: (String, String) -> Boolean): Boolean {
        val targetStr = target?.toString() ?: return false
        return op(targetStr, value.toString())
    }

    private fun matchesField(key: String, value: Any, callback: (String) -> Any?): Boolean {
        // The lookup runs before the operator is known, so every field reached here is reported to
        // the callback, which is what applyFilters relies on to collect dependencies.
        val targetValue = callback.invoke(key)
        return when (value) {
            // 处理表达式对象（以$开头的键）或直接相等判断
            is JSONObject -> {
                // 检查是否是表达式形式（只有一个键）
                if (value.length() == 1) {
                    val keys = value.keys()
                    if (keys.hasNext()) {
                        val op = keys.next()
                        val operand = value.opt(op) ?: return value == targetValue
                        when (op) {
                            "\$between" -> matchesBetween(operand, targetValue)
                            "\$ne" -> operand != targetValue
                            "\$eq" -> operand == targetValue
                            "\$gt" -> compareValues(operand, targetValue, { a, b -> a > b }) { v1, v2 -> v1.isGreaterThan(v2); }
                            "\$gte" -> compareValues(operand, targetValue, { a, b -> a >= b }) { v1, v2 -> v1.isGreaterThanOrEqualTo(v2); }
                            "\$lt" -> compareValues(operand, targetValue, { a, b -> a < b }) { v1, v2 -> v1.isLowerThan(v2); }
                            "\$lte" -> compareValues(operand, targetValue, { a, b -> a <= b }) { v1, v2 -> v1.isLowerThanOrEqualTo(v2); }
                            "\$null" -> {
                                // Only an operand of exactly true counts as true: {"$null": false}
                                // matches when the callback returned a non-null value.
                                val b = operand == true
                                b == (targetValue == null)
                            }

                            "\$notNull" -> {
                                val b = operand == true
                                b == (targetValue != null)
                            }

                            "\$regex" -> {
                                if (targetValue == null) false else {
                                // The pattern is compiled on each evaluation and matched anywhere
                                // in the string, so "ab" matches "xaby" unless anchored. An
                                // invalid pattern throws PatternSyntaxException.
                                val regex = operand.toString().toRegex()
                                regex.containsMatchIn(targetValue.toString())
                                }
                            }

                            "\$startsWith" -> stringCompare(operand, targetValue) { s, v -> s.startsWith(v) }
                            "\$endsWith" -> stringCompare(operand, targetValue) { s, v -> s.endsWith(v) }
                            "\$contains" -> stringCompare(operand, targetValue) { s, v -> s.contains(v) }
                            "\$notContains" -> stringCompare(operand, targetValue) { s, v -> !s.contains(v) }
                            "\$in" -> containsValue(operand, targetValue)
                            "\$notIn" -> notInArray(operand, targetValue)
                            "\$not" -> !matchesField(key, operand, callback)
                            // 未知运算符按直接相等判断
                            else -> value == targetValue
                        }
                    } else {
                        // 直接相等判断（空JSONObject）
                        value == targetValue
                    }
                } else {
                    // 直接相等判断（多个键的JSONObject）
                    value == targetValue
                }
            }
            // 处理数组类型（包含运算符）
            is JSONArray -> containsValue(value, targetValue)
            // 直接值判断
            else -> value == targetValue
        }
    }

    /**
     * Stops at the first failing filter; an empty array returns true.
     */
    private fun matchesAll(array: JSONArray, callback: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val filter = array.optJSONObject(i)
            if (!matchesObject(filter, callback)) return false
        }
        return true
    }

    /**
     * Stops at the first matching filter; an empty array returns false, so {"$or": []} rejects
     * everything.
     */
    private fun matchesAny(array: JSONArray, callback: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val filter = array.optJSONObject(i)
            if (matchesObject(filter, callback)) return true
        }
        return false
    }

    /**
     * Stops at the first matching filter; an empty array returns true.
     */
    private fun matchesNone(array: JSONArray, callback: (String) -> Any?): Boolean {
        for (i in 0 until array.length()) {
            val filter = array.optJSONObject(i)
            if (matchesObject(filter, callback)) return false
        }
        return true
    }

    private fun notMatches(obj: JSONObject, callback: (String) -> Any?): Boolean {
        return !matchesObject(obj, callback)
    }

    /**
     * Top-level values that are not JSON objects are skipped without writing anything.
     */
    fun applyFilters(
        jObject: JSONObject,
        sessionPool: PreferenceStore,
        persistPool: PreferenceStore,
        associatedParamMap: HashMap<String, WatchedParam>,
        listener: StatusListener,
        readMap: (String) -> Any?
    ) {
        for (key in jObject.keys()) {
            val jObj2 = jObject.optJSONObject(key) ?: continue

            // 处理$random表达式
            val randArray = jObj2.optJSONArray("\$random")
            if (randArray != null) {
                // A value is generated only when persistPool has none for the key, so it stays
                // fixed once stored. $random keys get no session result and no dependency entry.
                if (persistPool.read(key) == null) {
                    generateRandomValue(key, randArray, persistPool)
                }
                continue
            }

            // A fresh set per key collects each field name the callback is asked for, with
            // duplicates collapsed. Names inside $or, $not and similar branches are included only
            // if evaluation reaches them before short-circuiting.
            val uniqueParams: MutableSet<String> = HashSet()
            sessionPool.write(key, matches(jObj2) {
                uniqueParams.add(it)
                readMap.invoke(it)
            })
            // 如果有解析到参数依赖则将参数与过滤条件关联保存并注册监听
            if (uniqueParams.isNotEmpty()) {
                val ids: LongArray = KeyValidator.toIdArray(uniqueParams)
                // The HashMap entry replaces any earlier one for the same key.
                associatedParamMap[key] = WatchedParam(ids, jObj2)
                StatusNotifier.addListener(listener)
            }
        }
    }
}
