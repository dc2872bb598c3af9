package com.ixtafen.config.platform

import app.config.ChainedConfigValue
import app.config.WebViewMessage

/**
 * ============================================================
 * EmptyConfigPlatform
 *
 * 空实现的配置平台
 *
 * 功能：
 * 1. 继承 BaseConfigPlatform，提供配置平台标准接口
 * 2. 不存储任何实际配置，所有 getValue 方法都返回 null
 * 3. onKeyChanged 回调为空，不做任何处理
 * ============================================================
 */
class EmptyConfigPlatform : BaseConfigPlatform() {

    /**
     * 空实现的配置回调
     * 不做任何处理
     */
    override fun onKeyChanged(key: String, value: WebViewMessage, flag: Boolean) {
        // 空实现，不执行任何操作
    }

    /**
     * 获取指定 key 的布尔值配置
     *
     * @param key  参数名
     * @return     始终返回 null
     */
    override fun getBooleanValue(key: String): Boolean? {
        // Always null: this platform holds no params, so callers must fall back elsewhere.
        return null
    }
    /**
     * 获取指定 key 的配置值
     *
     * @param key  参数名
     * @return     ChainedConfigValue 对象，始终返回 null
     */
    override fun getValue2(key: String): ChainedConfigValue? {
        return null
    }

    /**
     * 返回平台名称标识
     */
    override fun getSourceName(): String {
        // Unlike the other platforms, status is never changed here and stays 3.
        return "empty_config_data"
    }

}
