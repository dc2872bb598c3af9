package com.ixtafen.config.util

import org.json.JSONObject

/**
 * A parameter of the Ixtafen JSON config: its default and the values tried in order, each under
 * the filters that must all be true.
 */
class ParamConfig(val defaultValue: String, val conditionalValues: List<ConditionalValue>)

/**
 * A value under its filter names, with the (experiment, variant) that it reports when chosen.
 */
class ConditionalValue(val value: String, val filters: Array<String>, val abTest: Pair<String, String>?)

/**
 * A filter that read status keys, kept to be evaluated again when one of them (by id) changes.
 */
class WatchedParam(var keyHash: LongArray, val filters: JSONObject)
