package com.ixtafen.config.platform

import com.ixtafen.config.core.ConfigProxy
import com.ixtafen.remote_config.EwAnalyticsSDK
import l2.ParamEntry
import app.config.WebViewMessage
import org.json.JSONObject

/**
 * ============================================================
 * ParamsConfigPlatform
 *
 * 抽象类，继承 BaseConfigPlatform，用于实现带 params_config 的平台
 *
 * 功能：
 * 1. 从远程或缓存加载 params_config 并解析为 ParamEntry 集合
 * 2. 读取配置时优先使用 override 值
 * 3. 支持 boolean 类型快速获取
 * 4. 配置变化时上报用户属性
 *
 * 使用场景：
 * - 远程 Firebase、Umeng、一凡、自定义等平台
 * - 配置中可能包含多个参数，需要按 key 解析
 * ============================================================
 */
abstract class ParamsConfigPlatform : BaseConfigPlatform() {

    /**
     * params_config 缓存池
     * key = 参数名
     * value = ParamEntry 对象
     */
    private val paramsCache = hashMapOf<String, ParamEntry>()

    /**
     * 配置变化回调方法
     *
     * @param key   变化的 key
     * @param value 新的配置值
     * @param flag  为 true 时即使参数标记为覆盖也上报
     *
     * 行为逻辑：
     * 1. 只处理 REMOTE 来源的值
     * 2. 根据 ParamEntry 的 targetKey 获取实际属性
     * 3. 当 flag 为 true 或参数未标记覆盖时，调用 reportProperty 上报属性
     *
     */
    override fun onKeyChanged(key: String, value: WebViewMessage, flag: Boolean) {
        // Values from non-remote sources never trigger a report.
        if (value.getSource() != EwAnalyticsSDK.ValueSource.REMOTE) return

        val param = paramsCache[key] ?: return
        val targetKey = param.getTargetKey() ?: return

        // A param whose target is itself is never reported, so a key does not report its own
        // value.
        if (targetKey == key) return

        // An override on the target key wins over this platform's own value, so the reported value
        // matches what callers read.
        val realValue = ConfigProxy.readOverride(targetKey)
            ?: getValue2(targetKey)
        val stringValue = realValue?.getString()
        if (stringValue.isNullOrEmpty()) return

        // Override-marked params are reported only when flag forces it.
        if (!flag && param.isOverride()) return

        reportProperty(targetKey, stringValue)
    }

    /**
     * 加载 params_config JSON 配置，并解析为 ParamEntry 缓存
     *
     * 步骤：
     * 1. 尝试从 override 获取 params_config
     * 2. 否则调用 getValue2 获取 ChainedConfigValue
     * 3. 解析 JSON，将每个子对象转换为 ParamEntry
     *
     * JSON 解析失败时直接返回
     */
    protected fun loadParamsConfig() {
        // An override of params_config replaces the platform value entirely, not merged with it.
        val configValue = ConfigProxy.readOverride("params_config")
            ?: getValue2("params_config")
        val json = configValue?.getString()
        if (json.isNullOrEmpty()) return

        val root = try {
            JSONObject(json)
        } catch (e: Exception) {
            return
        }
        val iterator = root.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Non-object entries are skipped; existing cache entries are replaced per key but
            // never removed.
            val obj = root.optJSONObject(key) ?: continue
            paramsCache[key] = ParamEntry.parse(obj)
        }
    }

    /**
     * 获取指定 key 的布尔值配置
     *
     * @param key 参数名
     * @return    布尔值，如果不存在返回 null
     */
    override fun getBooleanValue(key: String): Boolean? {
        return paramsCache[key]?.bool ?: null
    }
}
