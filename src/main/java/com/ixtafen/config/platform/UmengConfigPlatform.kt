package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.core.ExtraConfigStore
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.shared_preferences.PrefsStoreFactory
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import app.events.BannerEvent
import app.calls.CallSet
import app.quavaza.QuavaZaConfig
import app.config.ChainedConfigValue
import app.config.StringConfigValue

/**
 * ============================================================
 * UmengConfigPlatform
 *
 * Umeng 配置平台实现类
 *
 * 功能：
 * 1. 封装 Umeng 远程配置接口
 * 2. 支持扩展配置优先获取配置值
 * 3. 提供配置变更回调（继承自 ParamsConfigPlatform）
 * 4. 提供平台名称标识
 *
 * 使用场景：
 * - from ParamsConfigPlatform 获取参数解析支持
 * ============================================================
 */
class UmengConfigPlatform : ParamsConfigPlatform() {

    /**
     * 初始化 Umeng 配置平台
     *
     * @param application 全局 Application
     * @param callSet     配置完成后的监听器集合
     *
     * 流程：
     * 1. 调用父类初始化方法
     * 2. 打印初始化日志
     * 3. 获取 Umeng Remote Config 实例
     * 4. 设置配置拉取策略（关闭自动更新）
     * 5. 初始化本地存储
     * 6. 标记配置状态为正在加载
     * 7. 设置监听器
     * 8. 初始化 ExtraConfigStore，用于优先获取扩展配置值
     */
    override fun initialize(application: Application, callSet: CallSet<BannerEvent>) {
        super.initialize(application, callSet)
        QuavaZaConfig.log("initialize Umeng Remote Config")

        UMRemoteConfig.getInstance().apply {
            // Auto update is off, so remote values change only through Umeng's own fetch handling.
            setConfigSettings(RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build())

            PrefsStoreFactory.open(application)

            // Nothing shown here sets status to 2 or notifies callSet, so this platform stays in
            // the loading state.
            status = 1

            setOnNewConfigfecthed(object : OnConfigStatusChangedListener {})

            // The provider yields "" when no extra config exists, which makes the store clear its
            // cached values.
            umengCache = ExtraConfigStore(application) {
                UMRemoteConfig.getInstance()?.getConfigValue("ew_extra_config") ?: ""
            }
        }
    }

    /**
     * 扩展配置存储
     *
     * 功能：
     * - 提供优先获取扩展配置值的能力
     */
    private var umengCache: ExtraConfigStore? = null

    /**
     * 获取配置值
     *
     * @param key 参数名
     * @return    ChainedConfigValue 对象
     * 优先从 ExtraConfigStore 获取扩展配置值
     * 若为空，则直接从 Umeng Remote Config 获取
     */
    override fun getValue2(key: String): ChainedConfigValue? {
        // Extra config values take priority over plain Umeng values for every key, and each lookup
        // re-reads the extra config.
        val cacheValue = umengCache?.getValue(key)
        if (cacheValue != null) return cacheValue
        val configValue = UMRemoteConfig.getInstance()?.getConfigValue(key)
        return if (configValue != null)
            StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, configValue)
        else
            null
    }

    /**
     * 返回平台名称标识
     */
    override fun getSourceName(): String = "umeng_config_data"
}
