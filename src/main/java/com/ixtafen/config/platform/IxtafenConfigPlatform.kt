package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.util.FileUtil
import com.ixtafen.config.util.HttpUtil
import com.ixtafen.config.util.RemoteConfigStore
import com.ixtafen.remote_config.EwAnalyticsSDK
import app.events.BannerEvent
import app.calls.CallSet
import app.quavaza.QuavaZaConfig
import app.mainthread.MainThreadHandler
import app.config.ChainedConfigValue
import app.config.WebViewMessage
import org.json.JSONObject
import java.io.File

/**
 * ============================================================
 * IxtafenConfigPlatform
 * Ixtafen 配置平台实现类
 *
 * 功能：
 * 1. 初始化本地缓存目录
 * 2. 从本地文件加载远程配置并解析
 * 3. 从远程服务器拉取最新配置并写入本地
 * 4. 提供配置值的获取接口（基于 ChainedConfigValue）
 * 5. 当配置更新后触发回调（status 更新、analyticsListener 通知）
 * 6. 提供配置项修改回调（onKeyChanged）
 *
 * 使用场景：
 * - Ixtafen 平台下支持远程参数和本地缓存
 * - 配合 BaseConfigPlatform 和 EwConfigSDK 实现完整配置管理
 * ============================================================
 */
class IxtafenConfigPlatform : BaseConfigPlatform() {

    /**
     * 远程配置管理器
     *
     * 功能：
     * - 管理远程配置的解析、缓存
     * - 提供 getValue(key) 接口获取 ChainedConfigValue
     */
    private val configManager = RemoteConfigStore()

    /**
     * Values the store reports as changed go through reportProperty, which stays inert until
     * initialize sets the application.
     */
    init {
        // 设置键值回调，通过 reportProperty 上报用户属性
        configManager.setValueListener { key, value -> reportProperty(key, value) }
    }

    /**
     * 初始化配置
     *
     * 流程：
     * 1. 创建本地缓存目录
     * 2. 启动异步线程加载缓存文件和远程配置
     *
     * @param application 全局 Application 引用
     * @param callSet     配置加载完成后的回调集合
     */
    override fun initialize(application: Application, callSet: CallSet<BannerEvent>) {
        super.initialize(application, callSet)

        QuavaZaConfig.log("initialize Ixtafen Remote Config")

        val dir = File(application.filesDir, "ew_config")
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Status is set before the thread starts so readers see loading as soon as initialize
        // returns.
        status = 1
        Thread { loadRemoteConfigFile(dir, callSet) }.start()
    }

    /**
     * 从本地缓存文件加载远程配置（若存在），然后尝试远程拉取最新配置并解析
     *
     * @param dir     配置缓存目录
     * @param callSet 配置加载完成后的回调集合
     */
    private fun loadRemoteConfigFile(dir: File, callSet: CallSet<BannerEvent>) {
        // 本地文件缓存
        val file = File(dir, "remote_config.json")
        // The cached file loads first so values are usable while the remote request runs.
        if (file.exists()) {
            val readFile = FileUtil.readFile(file)
            if (readFile != null) {
                try {
                    configManager.loadConfig(JSONObject(readFile))
                } catch (e: Exception) {
                }
            }
        }
        // 远程拉取
        val json = HttpUtil.fetchJson("")
        // An empty JSON object is neither written nor loaded, keeping the previous cached file.
        if (json != null && json.length() > 0) {
            // The file is written before parsing, so a payload that fails to load is still cached
            // for the next start.
            FileUtil.writeFile(json.toString(), file)
            try {
                configManager.loadConfig(json)
            } catch (e: Exception) {
            }
        }
        QuavaZaConfig.log("initialize Ixtafen Json File Remote Config Success!")
        // Listeners are notified on the main thread even though loading ran on a worker thread.
        MainThreadHandler.post { onParamsLoaded(callSet) }
    }

    /**
     * 配置加载完成回调
     *
     * 流程：
     * 1. 更新 status 为已加载
     * 2. 打印日志
     * 3. 调用 configStore 通知
     * 4. 调用外部回调 analyticsListener
     * 5. 通知 callSet 列表
     *
     * @param callSet 配置加载完成后的回调集合
     */
    private fun onParamsLoaded(callSet: CallSet<BannerEvent>) {
        status = 2
        QuavaZaConfig.log("onParamsLoaded")
        EwAnalyticsSDK.getConfigStore()?.onConfigLoaded()
        EwConfigSDK.analyticsListener?.onConfigLoaded()
        callSet.forEachCall { notifyListener() }
    }

    /**
     * 配置值变化回调
     *
     * @param key   配置 key
     * @param value 新的配置值
     * @param flag  标记
     */
    override fun onKeyChanged(key: String, value: WebViewMessage, flag: Boolean) {
        // 空实现，不执行任何操作
    }

    /**
     * 获取指定 key 的布尔值配置
     *
     * @param key 参数名
     * @return    布尔值，始终返回 null
     */
    override fun getBooleanValue(key: String): Boolean? {
        return null
    }

    /**
     * 获取配置值
     *
     * 调用 RemoteConfigStore.getValue(key) 返回 ChainedConfigValue
     *
     * @param key 配置 key
     * @return    ChainedConfigValue 或 null
     */
    override fun getValue2(key: String): ChainedConfigValue? {
        return configManager.getValue(key)
    }

    /**
     * 返回平台名称标识
     */
    override fun getSourceName(): String = "ixtafen_config_data"
}
