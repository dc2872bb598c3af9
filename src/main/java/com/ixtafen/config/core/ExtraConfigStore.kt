package com.ixtafen.config.core

import android.app.Application
import com.ixtafen.config.util.ConfigConditionParser
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.shared_preferences.PrefsStore
import com.ixtafen.remote_config.shared_preferences.PrefsStoreFactory
import app.config.ChainedConfigValue
import app.config.StringConfigValue
import org.json.JSONObject

// ============================================================
//  ExtraConfigStore
//
//  负责读取和管理“扩展配置”（ extra_config ），并结合条件随机逻辑解析出最终生效的配置
//
//  功能包括：
//  1. 从 SharedPreferences 加载缓存的扩展配置 JSON
//  2. 使用 valueProvider 动态拉取最新的远程配置
//  3. 使用 ConfigConditionParser 解析条件、随机逻辑，并缓存结果
//  4. 提供 key 查询接口，用于优先从扩展配置中获取值
// ============================================================
class ExtraConfigStore(application: Application, private val valueProvider: () -> String) {

    // 持久化存储接口
    private val prefs: PrefsStore = PrefsStoreFactory.open(application)

    // 当前扩展配置 JSON 原始字符串
    private var extraConfig: String = ""

    // 解析后的缓存值 key -> ChainedConfigValue
    private val cachedValues = hashMapOf<String, ChainedConfigValue>()

    // 条件随机状态缓存
    private val conditionRandomMap = try {
        // The map is parsed from the stored JSON and handed to ConfigConditionParser on every
        // parse, so earlier random outcomes carry over between loads. Unreadable stored text falls
        // back to an empty object.
        JSONObject(prefs.getString("conditionRandomMap", "{}"))
    } catch (e: Exception) {
        JSONObject()
    }

    // 初始化时在后台线程加载已有扩展配置
    init {
        // Loading runs off the constructing thread. Both loadExtraConfig and getValue synchronize
        // on this instance, so a lookup waits until a running load finishes.
        Thread { loadExtraConfig() }.start()
    }

    /**
     * 加载本地缓存的扩展配置，并解析条件逻辑
     */
    @Synchronized
    private fun loadExtraConfig() {
        // When the stored text is empty, cachedValues stays empty, and getValue returns null until
        // a refresh brings in a config.
        val extraConfig = prefs.getString("extra_config", "")
        this.extraConfig = extraConfig
        if (extraConfig.isEmpty()) return
        try {
            val most = JSONObject(extraConfig)
            // A null parser result leaves both the cache and the stored random map unchanged.
            // Otherwise the updated random map is saved, and then each entry is cached as a REMOTE
            // string value.
            ConfigConditionParser.parseConfigs(most, conditionRandomMap)?.let { map ->
                prefs.edit().apply {
                    putString("conditionRandomMap", conditionRandomMap.toString())
                    apply()
                }
                map.forEach {
                    cachedValues[it.key] = StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it.value)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 刷新扩展配置，并重新解析条件
     */
    private fun refreshExtraConfig() {
        val newConfig = valueProvider()
        // When the text is unchanged, all parsing is skipped, so repeated calls with the same
        // provider output cost only this comparison.
        if (extraConfig != newConfig) {
            extraConfig = newConfig
            prefs.edit().apply {
                // The new raw text is stored in every branch, including the empty and unparseable
                // cases, so the next startup load sees it.
                putString("extra_config", extraConfig)

                // An empty config clears the cache, so every key then misses.
                if (extraConfig.isEmpty()) {
                    cachedValues.clear()
                    apply()
                    return
                }
                try {
                    val most = JSONObject(newConfig)
                    ConfigConditionParser.parseConfigs(most, conditionRandomMap)?.let { map ->
                        putString("conditionRandomMap", conditionRandomMap.toString())
                        try {
                            cachedValues.clear()
                            map.forEach {
                                cachedValues[it.key] = StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, it.value)
                            }
                        } catch (e: Exception) {
                        }
                        // This commits and leaves the apply block, skipping the clear below. That
                        // clear only runs for parse failures and null parser results.
                        return@apply apply()
                    }
                } catch (e: Exception) {
                }
                // This is reached when JSON parsing throws or the parser returns null, and the
                // previous entries are dropped.
                cachedValues.clear()
                apply()
            }
        }
    }

    /**
     * 获取指定 key 的配置值（先刷新扩展配置）
     */
    @Synchronized
    fun getValue(key: String): ChainedConfigValue? {
        // Each lookup polls valueProvider first, so any change in the provider's output takes
        // effect on the next getValue call.
        refreshExtraConfig()
        return cachedValues[key]
    }
}
